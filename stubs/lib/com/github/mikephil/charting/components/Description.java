package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): the chart's description, drawn only when enabled.
 */
public class Description extends ComponentBase {
}
