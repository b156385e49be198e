package com.privavio.hnmjpeg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for media titles.
 */
public class DateUtil {
    public static final String pattern1 = "yyyy-MM-dd HH:mm:ss";

    /** millis (since 1970) formatted with pattern in the default time zone. */
    public static String getDateToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
