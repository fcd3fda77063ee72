package com.fentalor.stock.utils;

import com.fentalor.stock.R;

/** Labels of order fields. */
public final class OrderTextUtils {

    private OrderTextUtils() {
    }

    /** The label of an order status code (the server's codes: "2" waiting, "0" all traded, ...). */
    public static String getStatusText(String status) {
        if (status == null) {
            return "--";
        }
        switch (status) {
            case "0":
                return ResourceUtils.getString(R.string.order_status_all_traded);
            case "2":
                return ResourceUtils.getString(R.string.order_status_waiting);
            case "3":
                return ResourceUtils.getString(R.string.order_status_part_traded);
            case "6":
                return ResourceUtils.getString(R.string.order_status_cancelled);
            case "7":
                return ResourceUtils.getString(R.string.order_status_part_cancelled);
            case "-1":
                return ResourceUtils.getString(R.string.order_status_failed);
            case "8":
                return ResourceUtils.getString(R.string.order_status_scrapped);
            default:
                return "--";
        }
    }

    /** The label of a quick date range by its index (0 today ... 5 one year); "" when unknown. */
    public static String getDateRangeText(int flag) {
        String[] labels = ResourceUtils.getStringArray(R.array.order_date_filter);
        return flag >= 0 && flag < labels.length ? labels[flag] : "";
    }
}
