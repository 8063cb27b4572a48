package com.melrizo.player.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The device clock as the backend reads it. */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** Now, in ISO 8601 with the device's offset, e.g. 2024-05-01T09:30:00+0200. */
    public static String getDeviceTime() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}
