package com.privavio.shift.utils;

import java.util.Locale;

/**
 * Time formatting for video durations.
 */
public class DateUtil {
    /** Seconds as "HH:mm:ss"; callers cut the first three characters for "mm:ss". */
    public static String convertSecToTimeString(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
