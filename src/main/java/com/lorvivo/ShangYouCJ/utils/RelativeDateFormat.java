package com.lorvivo.ShangYouCJ.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RelativeDateFormat {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final long ONE_MONTH = 30 * ONE_DAY;
    private static final long ONE_YEAR = 365 * ONE_DAY;

    /**
     * Patterns tried in order, the longest first.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Turns a date text into a "time ago" label: 刚刚, N分钟前, N小时前, N天前, N个月前 or N年前. The
     * holders call it outside any try, so it never throws: the text "null" gives "", and text
     * that is no date (or a date in the future) comes back unchanged.
     */
    public static String format(String dateText) {
        if (dateText == null || "null".equals(dateText)) {
            return "";
        }
        Date date = parse(dateText.trim());
        if (date == null) {
            return dateText;
        }
        long delta = System.currentTimeMillis() - date.getTime();
        if (delta < 0) {
            return dateText;
        }
        if (delta < ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < ONE_HOUR) {
            return delta / ONE_MINUTE + "分钟前";
        }
        if (delta < ONE_DAY) {
            return delta / ONE_HOUR + "小时前";
        }
        if (delta < ONE_MONTH) {
            return delta / ONE_DAY + "天前";
        }
        if (delta < ONE_YEAR) {
            return delta / ONE_MONTH + "个月前";
        }
        return delta / ONE_YEAR + "年前";
    }

    private static Date parse(String text) {
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        return null;
    }
}
