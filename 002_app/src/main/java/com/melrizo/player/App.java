package com.melrizo.player;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.audio.route.AudioRouter;
import app.audio.route.BackgroundMusicController;

import cache.CacheStore;

import java.io.File;

import preferences.AppPreferences;
import remote.RemoteComponent;
import repository.PlayerRepository;
import schedulers.SchedulerProvider;

/**
 * The application: creates the app-wide objects once, at start.
 */
public class App extends Application {
    public static Handler handler;
    private static App instance;

    public AppPreferences preferences;
    public SchedulerProvider schedulerProvider;
    public RemoteComponent remote;
    public CacheStore cacheStore;
    public PlayerRepository repository;
    public AudioRouter audioRouter;
    public BackgroundMusicController backgroundMusicController;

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
        remote = new RemoteComponent(this);
        cacheStore = new CacheStore(new File(getFilesDir(), "media"));
        repository = new PlayerRepository(this);
        audioRouter = new AudioRouter(this);
        audioRouter.start();
        backgroundMusicController = new BackgroundMusicController(this, repository);
    }

    /** The app clock, which sync-play devices share. */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
