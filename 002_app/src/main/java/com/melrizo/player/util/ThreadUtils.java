package com.melrizo.player.util;

import android.os.Looper;

import com.melrizo.player.App;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** Runs r on the main thread: at once when called there, else posted to it. */
    public static void runOnUiThread(Runnable r) {
        // On the main thread the action runs at once, before anything already posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else App.handler.post(r);
    }
}
