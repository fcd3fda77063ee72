package com.fentalor.stock.module.quote.view.drawLine;

/**
 * Supplies the line-drawing tools of the charts to the chart engine (DrawManager).
 */
public class DrawLineProvider {
}
