/*
 * Creates the app-wide objects in onCreate and exposes them through public fields and the static
 * instance, which other code reads through getInstance(). The order in onCreate matters. The
 * instance, preferences, schedulers and remote component exist before the repository, audio router
 * and background music controller are built. The AppComponent is made lazily from those fields.
 */
package com.melrizo.player;

import android.app.Application;
import android.content.Context;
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
    /**
     * 32 MiB, counted in bitmap bytes by PlayerCache.sizeOf, so trim() halves it to 16 MiB.
     */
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
        // Set first, since code such as AssetPoller's field initializer reads App.getInstance()
        // during construction.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        preferences = new AppPreferences(this);
        schedulerProvider = new SchedulerProvider();
        remote = new RemoteComponent(this);
        cacheStore = new CacheStore(new File(getFilesDir(), "media"));
        repository = new PlayerRepository(this);
        audioRouter = new AudioRouter(this);
        // The router starts here, before the background music controller is built.
        audioRouter.start();
        backgroundMusicController = new BackgroundMusicController(this, repository);
    }

    /** The app clock, which sync-play devices share. */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
