/*
 * Collects the app-wide objects from App's fields and the remote component into one set of final
 * fields, and builds the update service, exit tracker and device info source here.
 */
package com.melrizo.player;

import android.content.Context;

import com.melrizo.player.data.RequestProxy;

import app.audio.route.BackgroundMusicController;
import core.ExitTracker;
import device.DeviceInfoSource;
import preferences.AppPreferences;
import remote.BaseUrlStore;
import repository.PlayerRepository;
import schedulers.SchedulerProvider;
import update.UpdateService;

/**
 * The app-wide objects the screens' components are built from, made once by {@link App}.
 */
public class AppComponent {
    public final Context context;
    public final RequestProxy requestProxy;
    public final BaseUrlStore baseUrlStore;
    public final PlayerRepository repository;
    public final BackgroundMusicController backgroundMusicController;
    public final UpdateService updateService;
    public final ExitTracker exitTracker;
    public final DeviceInfoSource deviceInfoSource;
    public final AppPreferences preferences;
    public final SchedulerProvider schedulerProvider;

    AppComponent(App app) {
        context = app;
        // These come from scoped providers, so they are the same instances that other callers of
        // the remote component get.
        requestProxy = app.remote.requestProxy();
        baseUrlStore = app.remote.baseUrlStore();
        repository = app.repository;
        backgroundMusicController = app.backgroundMusicController;
        updateService = new UpdateService(app, app.repository);
        // isSaveLocally is read once here, so a later change to the preference is not seen by this
        // tracker.
        exitTracker = new ExitTracker(app, app.preferences.isSaveLocally());
        deviceInfoSource = new DeviceInfoSource(app.preferences);
        preferences = app.preferences;
        schedulerProvider = app.schedulerProvider;
    }
}
