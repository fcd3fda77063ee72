/*
 * Holds a market's trade days as "yyyyMMdd" strings and turns them into display rows: getDateInfo
 * parses each string once and formats that date three ways into a DateInfo, leaving tradeDataList
 * as received.
 */
package com.fentalor.stock.module.quote.api.response;

import com.yx.basic.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A market's recent trade days ("yyyyMMdd"), newest first.
 */
public class TradeDayResponse {
    public List<String> tradeDataList;

    public List<String> getTradeDataList() {
        return tradeDataList;
    }

    public List<DateInfo> getDateInfo() {
        List<DateInfo> list = new ArrayList<>();
        // A null list gives an empty result, never null.
        if (tradeDataList != null) {
            for (String day : tradeDataList) {
                Date date = DateUtil.generateDate(day, "yyyyMMdd");
                // A string that does not parse is skipped, so the result can be shorter than
                // tradeDataList while keeping its order.
                if (date != null) {
                    list.add(new DateInfo(DateUtil.formatDateToStr(date, "yyyy-MM-dd"),
                            DateUtil.formatDateToStr(date, "MM-dd"), DateUtil.formatDateToStr(date, "EEE")));
                }
            }
        }
        return list;
    }

    public static class DateInfo {
        /**
         * Dashed full date, month-day text and weekday text from the pattern "EEE".
         */
        public final String date;
        public final String dateText;
        public final String dayText;

        public DateInfo(String date, String dateText, String dayText) {
            this.date = date;
            this.dateText = dateText;
            this.dayText = dayText;
        }
    }
}
