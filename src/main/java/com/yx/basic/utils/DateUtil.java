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

    /** A news time (epoch ms) as a starred news item's publish time. */
    public static String newsDateFormat(long time) {
        return getCollectNewsPublishTime(time);
    }

    /** A news time given as text: epoch ms digits are formatted, any other text is kept. */
    public static String newsDateFormat(String time) {
        if (time == null || time.isEmpty() || !time.chars().allMatch(Character::isDigit)) {
            return time == null ? "" : time;
        }
        return getCollectNewsPublishTime(Long.parseLong(time));
    }

    /** The date text re-written from one pattern to another; the text itself when it does not parse. */
    public static String changeDateFormat(String text, String from, String to) {
        Date date = generateDate(text, from);
        return date == null ? text : formatDateToStr(date, to);
    }

    /** Now, "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime_yyyy_MM_dd_HH_mm_ss() {
        return formatDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A record's date ("yyyy-MM-dd" or "yyyyMMdd") for display: in the month-day pattern when it is
     * in the same year as now (yyyyMMdd, the server's today), else in the full pattern; the text
     * as it is when it does not parse.
     */
    public static String getDateByStr(String date, String now, String ymdPattern, String mdPattern) {
        if (date == null) {
            return "";
        }
        String digits = date.replace("-", "");
        Date day = generateDate(digits, "yyyyMMdd");
        if (day == null) {
            return date;
        }
        boolean sameYear = now != null && now.length() >= 4 && digits.startsWith(now.substring(0, 4));
        return formatDateToStr(day, sameYear ? mdPattern : ymdPattern);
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
