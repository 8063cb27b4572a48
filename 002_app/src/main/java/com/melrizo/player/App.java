package com.melrizo.player;

import android.app.Application;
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

    public static App getInstance() {
        return instance;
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
