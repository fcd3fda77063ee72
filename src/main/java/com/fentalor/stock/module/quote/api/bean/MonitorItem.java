package com.fentalor.stock.module.quote.api.bean;

/**
 * The market-monitor row type of the market lists (registered, never added).
 */
public class MonitorItem {
}
