package com.fentalor.stock.bean;

/** The search landing list's popular-searches row. */
public class HotWordsItem {
}
