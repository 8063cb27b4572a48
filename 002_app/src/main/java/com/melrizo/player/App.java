package com.melrizo.player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import preferences.AppPreferences;
import schedulers.SchedulerProvider;

/**
 * The application: creates the app-wide objects once, at start.
 */
public class App extends Application {
    public static Handler handler;
    private static App instance;

    public AppPreferences preferences;
    public SchedulerProvider schedulerProvider;
    public final PlayerCache playerCache = new PlayerCache(32 * 1024 * 1024);
    public final MemoryManager memoryManager = new MemoryManager(playerCache);
    private AppComponent appComponent;

    public static App getInstance() {
        return instance;
    }

    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    /** Built on first use, once everything onCreate makes exists. */
    public AppComponent getAppComponent() {
        if (appComponent == null) {
            appComponent = new AppComponent(this);
        }
        return appComponent;
    }

    /** The menu's "test crash": fails on purpose, to check that crashes are reported. */
    public void testCrash() {
        throw new RuntimeException("Test crash");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        preferences = new AppPreferences(this);
        schedulerProvider = new SchedulerProvider();
    }
}
