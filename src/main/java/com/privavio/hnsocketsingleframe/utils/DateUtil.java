package com.privavio.hnsocketsingleframe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current date as text, with ASCII digits (it is sent to the device).
 */
public class DateUtil {
    public static String getCurDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
