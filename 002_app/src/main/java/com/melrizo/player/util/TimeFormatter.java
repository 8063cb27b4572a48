package com.melrizo.player.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as they appear in names: "yyyyMMdd_HHmmss".
 */
public class TimeFormatter {
    public static String format(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // ASCII digits, and the device's time zone applies.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }
}
