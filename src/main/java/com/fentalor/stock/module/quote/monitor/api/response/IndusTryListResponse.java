package com.fentalor.stock.module.quote.monitor.api.response;

/**
 * The industry list of the news pages, as the news cache keeps it (read and written only as JSON).
 */
public class IndusTryListResponse {
}
