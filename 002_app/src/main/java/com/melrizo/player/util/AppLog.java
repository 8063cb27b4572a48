/*
 * Sends each message to the Android log at info level with one fixed tag.
 */
package com.melrizo.player.util;

import android.util.Log;

/**
 * The player's log.
 */
public class AppLog {
    public static void log(String message) {
        Log.i("Player", message);
    }
}
