package com.melrizo.player.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrizo.player.App;

import java.util.Calendar;

import preferences.AppPreferences;

/**
 * Puts the screen to sleep every day at the sleep time stored as "H:M", while sleep mode is on and
 * the screen is started.
 */
public class SleepScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in stop() matches what postDelayed queued.
     */
    private final Runnable sleep = this::sleep;
    private String time;

    /** Schedules from the stored setting. */
    public void refresh() {
        AppPreferences settings = App.getInstance().preferences;
        schedule(settings.isSleepMode(), settings.getSleepTime());
    }

    public void stop() {
        handler.removeCallbacks(sleep);
    }

    /** Sets the daily sleep at time "H:M" when enabled, else cancels it. */
    public void schedule(boolean enabled, String time) {
        // Any pending sleep is cancelled first, so at most one is ever queued.
        stop();
        // Kept even when disabled or null, for the log line in sleep().
        this.time = time;
        if (!enabled || time == null) return;
        // The time must be "H:M" with numbers: no colon throws on parts[1], and a non-number
        // throws NumberFormatException.
        String[] parts = time.split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time already passed today, or exactly now, moves to tomorrow: at 22:30 with "22:00"
        // the delay is 23.5 hours.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        handler.postDelayed(sleep, at.getTimeInMillis() - System.currentTimeMillis());
    }

    /** The stored sleep time split into hour and minute. */
    public String[] getTimeParts() {
        return App.getInstance().preferences.getSleepTime().split(":");
    }

    /** Turns the screen off (the app must be a device admin for that), then waits for the next day. */
    private void sleep() {
        AppLog.log("SleepScheduler::sleep " + time);
        DevicePolicyManager policy = (DevicePolicyManager)
            App.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            policy.lockNow();
        } catch (SecurityException e) {
            AppLog.log("SleepScheduler::sleep the app is no device admin: " + e.getMessage());
        }
        // Rescheduled whether or not the lock worked; the set minute has normally passed by now,
        // so it moves to the next day.
        schedule(true, time);
    }
}
