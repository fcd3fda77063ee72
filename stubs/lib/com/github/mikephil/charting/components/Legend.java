package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): the chart's legend, drawn only when enabled.
 */
public class Legend extends ComponentBase {
}
