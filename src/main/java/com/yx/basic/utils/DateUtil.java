package com.yx.basic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with SimpleDateFormat patterns.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String formatDateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The date a string of the pattern names, or null when it is empty or does not parse.
     */
    public static Date generateDate(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The publish time of a starred news item (epoch ms): "MM-dd HH:mm" within this year,
     * "yyyy-MM-dd" before it; "" for none.
     */
    public static String getCollectNewsPublishTime(long publishTime) {
        if (publishTime <= 0) {
            return "";
        }
        Date date = new Date(publishTime);
        String year = formatDateToStr(new Date(), "yyyy");
        return formatDateToStr(date, year.equals(formatDateToStr(date, "yyyy")) ? "MM-dd HH:mm" : "yyyy-MM-dd");
    }

    /** A time (epoch ms) in the pattern. */
    public static String getStrTimeFormat(long millis, String pattern) {
        return formatDateToStr(new Date(millis), pattern);
    }

    /** The day a news flash list shows above its rows, from epoch seconds: "yyyy-MM-dd EEE". */
    public static String getStickTimeStr(long seconds) {
        return formatDateToStr(new Date(seconds * 1000L), "yyyy-MM-dd EEE");
    }

    /**
     * A news item's publish time (epoch ms) as a feed shows it: "just now" under a minute,
     * "N min ago" under an hour, "HH:mm" today, "MM-dd HH:mm" before.
     */
    public static String getNewsPublishTime(long publishTime) {
        if (publishTime <= 0) {
            return "";
        }
        long ago = System.currentTimeMillis() - publishTime;
        if (ago >= 0 && ago < 60_000L) {
            return "just now";
        }
        if (ago >= 0 && ago < 3_600_000L) {
            return (ago / 60_000L) + " min ago";
        }
        if (getStrTimeFormat(publishTime, "yyyyMMdd").equals(getStrTimeFormat(System.currentTimeMillis(), "yyyyMMdd"))) {
            return getStrTimeFormat(publishTime, "HH:mm");
        }
        return getStrTimeFormat(publishTime, "MM-dd HH:mm");
    }
}
