package com.melrizo.player.util;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Once-per-process set-up done when the main screen is created.
 */
public class Bootstrap {
    /**
     * Errors RxJava can no longer deliver (a disposed request failing late) are logged instead of
     * ending the process.
     */
    public static void init() {
        // Without a handler set here, RxJava sends such errors to the thread's uncaught-exception
        // handler, which ends the app.
        RxJavaPlugins.setErrorHandler(e -> AppLog.log("Undeliverable: " + e));
    }
}
