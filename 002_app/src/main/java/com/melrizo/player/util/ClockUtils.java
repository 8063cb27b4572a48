package com.melrizo.player.util;

import android.widget.TextClock;

/**
 * The on-screen clock.
 */
public class ClockUtils {
    /** Shows the clock in the given time zone id; null or empty means the device's zone. */
    public static void setTimeZone(TextClock clock, String timeZone) {
        // TextClock takes null as the system zone, so an empty id is passed as null.
        clock.setTimeZone(timeZone == null || timeZone.isEmpty() ? null : timeZone);
    }
}
