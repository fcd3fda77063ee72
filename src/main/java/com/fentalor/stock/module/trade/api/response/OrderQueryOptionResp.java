package com.fentalor.stock.module.trade.api.response;

import android.content.res.Resources;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The order-history date range: from the server's today back a number of months. The quick
 * ranges (today, 1 week, 1, 3, 6 months, 1 year) are those that fit in it. The bounds follow
 * the server's date through the offset between its clock and this device's.
 */
public class OrderQueryOptionResp {

    private static final int[][] QUICK_SPANS = {
            {Calendar.DATE, 0}, {Calendar.DATE, 7}, {Calendar.MONTH, 1},
            {Calendar.MONTH, 3}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}};

    private final int months;
    private long offsetMillis;
    private Date minDate;
    private Date maxDate;
    private List<Integer> quickRanges;
    private List<String> quickDataList;

    public OrderQueryOptionResp(int months) {
        this.months = months;
    }

    /**
     * Records how far the server's date (yyyy-MM-dd) is from this device's today.
     */
    public void refreshOffsetTime(String serverDate) {
        Date server = DateUtil.generateDate(serverDate, "yyyy-MM-dd");
        offsetMillis = server == null ? 0 : server.getTime() - startOfDay(System.currentTimeMillis()).getTime();
    }

    /**
     * Recomputes the bounds and quick ranges for the server's today.
     */
    public OrderQueryOptionResp refreshWithOffsetTime() {
        maxDate = startOfDay(System.currentTimeMillis() + offsetMillis);
        minDate = shift(maxDate, Calendar.MONTH, months);
        String[] labels = BaseApplication.get().getResources().getStringArray(R.array.order_query_quick_ranges);
        quickRanges = new ArrayList<>();
        quickDataList = new ArrayList<>();
        for (int i = 0; i < QUICK_SPANS.length; i++) {
            if (!shift(maxDate, QUICK_SPANS[i][0], QUICK_SPANS[i][1]).before(minDate)) {
                quickRanges.add(i);
                quickDataList.add(labels[i]);
            }
        }
        return this;
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public List<Integer> getQuickRanges() {
        return quickRanges;
    }

    public List<String> getQuickDataList() {
        return quickDataList;
    }

    public String getRangeText() {
        Resources res = BaseApplication.get().getResources();
        return res.getQuantityString(R.plurals.order_query_range_tips, months, months);
    }

    private static Date shift(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, -amount);
        return calendar.getTime();
    }

    private static Date startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
