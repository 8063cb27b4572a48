package com.melrizo.player.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

/**
 * Device-level actions of the main screen.
 */
public class DeviceUtils {
    /**
     * Bound to the main looper, so delayed actions always run on the main thread, whatever thread
     * posts them.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Runs the action on the main thread after the delay in milliseconds. */
    public static void runDelayed(Runnable action, long delayMs) {
        handler.postDelayed(action, delayMs);
    }

    public static void startLockTask(Activity activity) {
        activity.startLockTask();
    }

    public static void stopLockTask(Activity activity) {
        activity.stopLockTask();
    }

    /** True while the app is pinned (in lock task mode). */
    public static boolean isPinned(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both lock task states, LOCKED and PINNED, count as pinned; only NONE does not.
        return manager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /**
     * After the delay, ends the process and has the alarm manager start the activity again with the
     * given "launch_reason" extra.
     */
    public static void restartApp(Activity activity, long delayMs, String launchReason) {
        Intent intent = new Intent(activity, activity.getClass())
            .putExtra("launch_reason", launchReason)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier restart intent with request code 0, so the
        // latest launch reason is the one delivered.
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        runDelayed(() -> {
            AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake a sleeping device; the launch is due about 100 ms
            // after the process ends.
            alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, pending);
            // The alarm has to be set before this point, since nothing runs after killProcess.
            activity.finishAffinity();
            Process.killProcess(Process.myPid());
        }, delayMs);
    }

    /** A prompt is shown only where the app may draw over other apps, the permission asked at start. */
    public static boolean canShowPrompt(Context context) {
        return !supportsOverlayPermission() || Settings.canDrawOverlays(context);
    }

    /** The overlay permission exists from Android 6. */
    public static boolean supportsOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
