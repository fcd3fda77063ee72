package com.fentalor.stock.bean;

/** The search landing list's recent-history row. */
public class RecentHistoryItem {
}
