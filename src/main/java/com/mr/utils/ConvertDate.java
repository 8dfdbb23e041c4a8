/*
 * Parses and formats date text with SimpleDateFormat in the default locale and time zone. The
 * public methods pick patterns and hand off to parse, convert and fromMili, which turn bad input
 * into null or "" instead of throwing.
 */
package com.mr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date conversions between the text forms the screens use: "yyyy-MM-dd" for storage keys,
 * "dd-MM-yyyy" on screen, "hh:mm a" for slots, and epoch milliseconds held in strings.
 */
public class ConvertDate {

    public static String getDateToYMD(Date date) {
        // Each call builds its own SimpleDateFormat because that class is not thread-safe, and
        // every method here does the same.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getCurrendDateYMD2() {
        return getDateToYMD(new Date());
    }

    public static String getCurrendDateTime2() {
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());
    }

    public static String getDateTohh(Date date) {
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    /**
     * Returns null when the text is not a "yyyy-MM-dd" date.
     */
    public static Date getDateFromYMD(String sDate) {
        return parse("yyyy-MM-dd", sDate);
    }

    public static Date getDateFromYMDhm(String sDate) {
        return parse("yyyy-MM-dd hh:mm a", sDate);
    }

    /**
     * "2026-1-5" or "2026-01-05" gives "2026-01-05".
     */
    public static String sameYMD(String sDate) {
        return convert(sDate, "yyyy-MM-dd", "yyyy-MM-dd");
    }

    /**
     * "5-1-2026" gives "2026-01-05".
     */
    public static String ddTOyy2(String sDate) {
        return convert(sDate, "dd-MM-yyyy", "yyyy-MM-dd");
    }

    public static String yyTOdd2(String sDate) {
        return convert(sDate, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    public static String HHtohh(String sTime) {
        // "hh" with "a" gives a 12-hour clock, so "13:05:00" becomes "01:05 PM" in an English
        // locale, and the seconds are dropped.
        return convert(sTime, "HH:mm:ss", "hh:mm a");
    }

    public static String MiliToYMD(String sMili) {
        return fromMili(sMili, "yyyy-MM-dd");
    }

    public static String MiliToDMY(String sMili) {
        return fromMili(sMili, "dd-MM-yyyy");
    }

    private static Date parse(String pattern, String sDate) {
        try {
            // Prefixing "" turns a null argument into the text "null", which fails to parse, so
            // null input also yields null.
            return new SimpleDateFormat(pattern).parse("" + sDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String convert(String sDate, String inPattern, String outPattern) {
        Date date = parse(inPattern, sDate);
        // Unparseable input becomes "" rather than null, so every converter returns a string that
        // can be shown or compared directly.
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(outPattern).format(date);
    }

    private static String fromMili(String sMili, String pattern) {
        try {
            // The millis are read in the default time zone; null or non-numeric text makes
            // parseLong throw NumberFormatException, which gives "".
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(sMili)));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
