package com.melrizo.player;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.audio.route.AudioRouter;
import preferences.AppPreferences;
import remote.RemoteComponent;
import schedulers.SchedulerProvider;

/**
 * The application: creates the app-wide objects once, at start.
 */
public class App extends Application {
    public static Handler handler;
    private static App instance;

    public AppPreferences preferences;
    public SchedulerProvider schedulerProvider;
    public AudioRouter audioRouter; // PLACEHOLDER: the audio part creates it
    public RemoteComponent remote; // PLACEHOLDER: the audio part creates it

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
