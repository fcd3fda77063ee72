package com.fentalor.stock.module.quote.api.bean;

/**
 * The daily-analysis row type of the HK market list (registered, never added).
 */
public class AnalyseItem {
}
