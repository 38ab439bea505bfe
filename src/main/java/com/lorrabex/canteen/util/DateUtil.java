/*
 * Static helpers for parsing, formatting and ordering dates. Each call builds a new
 * SimpleDateFormat in the default locale and time zone.
 */
package com.lorrabex.canteen.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Parses text with the pattern; null when it does not parse.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // SimpleDateFormat.parse reads from the start of text and ignores any characters left
            // after the pattern is matched.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * True when first is not after second.
     */
    public static boolean compareDate(Date first, Date second) {
        // Two dates at the same instant give true.
        return !first.after(second);
    }
}
