package com.melrizo.player.view.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.UuidCollisionExhaustedException;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.RefreshEvents;
import com.melrizo.player.util.SystemUtils;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.audio.route.BackgroundMusicController;
import camera.CameraController;
import core.R;
import dialogs.ModeDialog;
import identity.UuidGenerator;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import kiosk.KioskState;
import metrics.MetricsCollector;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import playback.PlaybackInfo;
import preferences.AppPreferences;
import remote.BaseUrlStore;
import repository.PlayerRepository;
import schedulers.SchedulerProvider;
import screen.MainView;
import update.UpdateService;

/**
 * The main screen's state: registers the device, loads it and its content through the
 * RequestProxy, and drives the screen through {@link MainView}.
 */
public class MainViewModel extends BaseViewModel {
    /**
     * These are the values of contentState, which holds -1 until the first set.
     */
    public static final int IDLE = 0;
    public static final int ERROR = 1;
    public static final int PLAYER = 2;

    /**
     * A new id for every view model instance; saveState puts it into the saved state.
     */
    public final String sessionId = UUID.randomUUID().toString();
    public final KioskState kioskState = new KioskState();
    /** True while a sync started from the menu runs. */
    public final Flag indicatorState = new Flag();
    public final CameraController cameraController;
    public final MutableLiveData<RefreshEvents> refreshEvent = new MutableLiveData<>();
    public final MetricsCollector metricsCollector = new MetricsCollector();
    public DeviceConfig deviceConfig;
    public final MutableLiveData<ErrorObject> error = new MutableLiveData<>();
    /** Which of idle screen, error view and player shows: IDLE, ERROR or PLAYER. */
    public final ContentState contentState = new ContentState();
    public String diskUsage;
    public String memoryUsage;
    /** The idle screen's rows. */
    public String pairingCode;
    public String deviceName;
    public String deviceInfo;
    /** The banner a player asked for; null text hides it. */
    public String bannerText;
    public String bannerColor;
    public String bannerGravity;

    private final MainView view;
    private final RequestProxy proxy;
    private final BackgroundMusicController music;
    private final UpdateService updateService;
    private final PlayerRepository repository;
    private final AppPreferences settings;
    private final SchedulerProvider schedulers;
    private final Context context;
    private final BaseUrlStore baseUrlStore;
    private DeviceRest device;
    /** What the player shows: the content's id, or the power-save period; null for none. */
    private String contentId;
    /** The backend's time zone last applied: a zone picked on the screen stays until the backend sends another. */
    private String backendTimeZone;

    public MainViewModel(MainView view, Context context, RequestProxy proxy, BaseUrlStore baseUrlStore,
            PlayerRepository repository, BackgroundMusicController music, UpdateService updateService,
            AppPreferences settings, SchedulerProvider schedulers) {
        this.view = view;
        this.context = context;
        this.proxy = proxy;
        this.baseUrlStore = baseUrlStore;
        this.music = music;
        this.updateService = updateService;
        this.repository = repository;
        this.settings = settings;
        this.schedulers = schedulers;
        // Starts from the stored config, so one exists before the backend answers.
        deviceConfig = repository.getDeviceConfig();
        cameraController = new CameraController(settings);
    }

    public void setLaunchReason(String launchReason) {
        AppLog.log("MainViewModel::launchReason " + launchReason);
    }

    public void saveState(Bundle outState) {
        outState.putString("session_id", sessionId);
    }

    public DeviceRest getDevice() {
        return device;
    }

    /**
     * Registers the device on first start (keeping the uuid it got), then loads it and shows what
     * it says: the inactive-account screen, power save, its content, or the idle screen with its
     * pairing code. A failure shows the error view.
     */
    public void reload() {
        String id = settings.getDeviceId();
        // The id is saved only on success, so a failed registration tries again with a new uuid on
        // the next reload.
        Single<?> load = id != null ? proxy.getDevice(id) : proxy.register(new UuidGenerator().generate(), false)
            .doOnSuccess(d -> settings.setDeviceId(((DeviceRest) d).uuid));
        // The device and config requests run side by side, and neither waits for the other.
        disposables.add(load.subscribeOn(schedulers.io()).observeOn(schedulers.mainThread())
            .subscribe(d -> onDevice((DeviceRest) d), e -> onError((Throwable) e)));
        disposables.add(proxy.loadConfig().subscribeOn(schedulers.io()).observeOn(schedulers.mainThread())
            .flatMapMaybe(configs -> keepConfig((List<DeviceConfig>) configs))
            .subscribe(update -> view.showNotice(((AutoUpdate) update).version), e -> view.hideNotice(), view::hideNotice));
        // Used space of the partition holding the app's files, found as total minus free.
        diskUsage = Formatter.formatFileSize(context, context.getFilesDir().getTotalSpace() - context.getFilesDir().getFreeSpace());
        Runtime runtime = Runtime.getRuntime();
        // Heap used by this process at this moment, not the device's memory.
        memoryUsage = Formatter.formatFileSize(context, runtime.totalMemory() - runtime.freeMemory());
    }

    /** Keeps the backend's app configuration, then asks whether it offers an update. */
    private Maybe<AutoUpdate> keepConfig(List<DeviceConfig> configs) {
        if (!configs.isEmpty()) {
            deviceConfig = configs.get(0);
            repository.saveDeviceConfig(deviceConfig);
        }
        return updateService.checkForUpdate();
    }

    private void onDevice(DeviceRest d) {
        device = d;
        view.dismissMessage();
        view.onDeviceUpdated(d);
        music.applyDevice(d, true);
        // Compared with the backend's last zone, not the setting, so a re-sent zone leaves a zone
        // picked on the screen alone.
        if (d.timezone != null && !d.timezone.equals(backendTimeZone)) {
            backendTimeZone = d.timezone;
            // A zone already stored raises no change.
            if (!d.timezone.equals(settings.getTimeZone())) {
                settings.setTimeZone(d.timezone);
                view.onTimeZoneChanged(d.timezone);
            }
        }
        // Order matters: an inactive account wins over power save, and power save wins over
        // content.
        if ("inactive".equals(d.accountStatus)) {
            // Cleared so the content loads again once the account is active.
            contentId = null;
            view.inactiveAccount();
            contentState.set(PLAYER);
        } else if (inPowerSave(d)) {
            // The same period keeps its screen: a new one would undo the dimming.
            if (!d.powerSaveUntil.equals(contentId)) {
                // contentId holds the period's end here, so no content id equals it and content
                // loads afresh afterwards.
                contentId = d.powerSaveUntil;
                // The password is null when the device has no feature block.
                view.savePower(d.feature != null ? d.feature.lockdownPassword : null, settings.hasEsperSdk(), d.powerSaveUntil);
            }
            contentState.set(PLAYER);
        } else if (d.currentPlaylistId != null || d.currentAssetId != null) {
            // The same content keeps playing; only its display values are applied again.
            String id = d.currentPlaylistId != null ? d.currentPlaylistId : d.currentAssetId;
            // The playlist id wins when both ids are set; contentId changes only in loadContent,
            // once the content arrives.
            if (!id.equals(contentId)) {
                loadContent(d, id);
            } else if (d.appConfig != null) {
                view.applyAppConfig(d.appConfig);
            }
        } else {
            showIdle(d);
        }
    }

    /** The idle screen: pairing code, name and info; a device with no code and no account is asked for a code. */
    private void showIdle(DeviceRest d) {
        // Cleared so assigned content loads later, even if it was shown before.
        contentId = null;
        view.noAssignment();
        pairingCode = d.code;
        deviceName = d.name;
        deviceInfo = context.getString(R.string.version) + " · " + d.uuid;
        contentState.set(IDLE);
        // The code is asked for only when the device has neither a code nor an account.
        if (d.code == null && d.accountId == null) {
            view.showInputDialog(context.getString(R.string.pair_prompt));
        }
    }

    private boolean inPowerSave(DeviceRest d) {
        Instant now = Instant.now();
        // The start is inclusive and the end exclusive; both must be ISO-8601 instants, or
        // Instant.parse throws.
        return d.powerSaveFrom != null && d.powerSaveUntil != null
            && !now.isBefore(Instant.parse(d.powerSaveFrom)) && now.isBefore(Instant.parse(d.powerSaveUntil));
    }

    private void loadContent(DeviceRest d, String id) {
        // Filled by the request that runs, so only one of playlist and asset is set.
        PlayerData data = new PlayerData();
        Single<?> content = d.currentPlaylistId != null
            ? proxy.fetchPlaylist(id).doOnSuccess(p -> data.playlist = (com.melrizo.player.vo.Playlists) p)
            : proxy.fetchAsset(id).doOnSuccess(a -> data.asset = (com.melrizo.player.vo.Assets) a);
        disposables.add(content.subscribeOn(schedulers.io()).observeOn(schedulers.mainThread()).subscribe(c -> {
            // Checked before contentId is set, so with no video left the idle screen shows and the
            // next device update tries again.
            if (settings.isOnlyPlayVideo() && !keepVideo(data)) {
                showIdle(d);
                return;
            }
            contentId = id;
            view.setupPlayer(data.playlist != null, data, d.poweredBy);
            if (d.appConfig != null) {
                view.applyAppConfig(d.appConfig);
            }
            contentState.set(PLAYER);
        }, e -> onError((Throwable) e)));
    }

    /** Keeps only the video items of the content; false when none is left. */
    private static boolean keepVideo(PlayerData data) {
        if (data.playlist != null && data.playlist.assets != null) {
            // Changes the fetched list in place, and items with no type are dropped too.
            data.playlist.assets.removeIf(a -> !"video".equals(a.mAppType));
            return !data.playlist.assets.isEmpty();
        }
        return data.asset != null && "video".equals(data.asset.mAppType);
    }

    private void onError(Throwable e) {
        AppLog.log("MainViewModel::onError " + e);
        // When connected, this shows the error's message (the text "null" if it has none); when
        // offline, the no-Wi-Fi image.
        error.setValue(NetworkUtils.isConnected() ? new ErrorObject(String.valueOf(e.getMessage()))
            : new ErrorObject(R.drawable.ic_no_wifi));
        contentState.set(ERROR);
        // Every uuid tried is held by another screen: this one can't register, so it offers to exit.
        if (e instanceof UuidCollisionExhaustedException) {
            view.showExitMessage(context.getString(R.string.register_failed), true);
        }
    }

    /** Reports that the player runs; {@code empty} says nothing is shown, so the backend adds app info. */
    public void sendHeartbeat(boolean empty) {
        String id = settings.getDeviceId();
        // No heartbeat is sent before the device has an id.
        if (id == null) return;
        disposables.add(proxy.sendHeartBeat(id, empty).subscribeOn(schedulers.io())
            .subscribe(r -> AppLog.log("MainViewModel::heartbeat"), e -> AppLog.log("MainViewModel::heartbeat " + e)));
    }

    /** Asks the backend's licence route for this device; its answer, whichever it is, is shown. */
    public void checkLicense() {
        String url = baseUrlStore.defaultBaseUrl() + "/api/v5.0/license/" + settings.getDeviceId();
        disposables.add(Single.fromCallable(() -> {
            // try-with-resources closes the response once the body has been read.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                return response.body().string();
            }
        }).subscribeOn(schedulers.io()).observeOn(schedulers.mainThread())
            .subscribe(view::showMessage, e -> view.showMessage(String.valueOf(e.getMessage()))));
    }

    public void showBanner(String text, String backgroundColor, String gravity) {
        bannerText = text;
        bannerColor = backgroundColor;
        bannerGravity = gravity;
        // Fires the same notice as a state change, while the state itself stays the same.
        contentState.notifyChange();
    }

    /** Saves the mode and sends the screen's rotation to the backend. */
    public void setMode(int modeResId) {
        settings.setMode(modeResId);
        String id = settings.getDeviceId();
        if (id != null) {
            // The mode is saved either way, but only a registered device reports its rotation,
            // which is sent as a string.
            disposables.add(proxy.rotateScreen(id, String.valueOf(ModeDialog.rotationOf(modeResId))).subscribeOn(schedulers.io())
                .subscribe(r -> { }, e -> AppLog.log("MainViewModel::setMode " + e)));
        }
    }

    /** Saves the setting; the content loads again, with only its videos while it is on. */
    public void setOnlyPlayVideo(boolean onlyVideo) {
        settings.setOnlyPlayVideo(onlyVideo);
        // Cleared so even the same content is loaded and filtered again rather than kept as it is.
        contentId = null;
        reload();
    }

    public void setTimeZone(String timeZoneId) {
        // backendTimeZone is left unchanged, so a re-sent backend zone does not override this
        // choice.
        settings.setTimeZone(timeZoneId);
    }

    public void setSyncHost(Host host) {
        settings.setSyncHost(host.address);
    }

    /** The sync delay was chosen: players restart together. */
    public void onTimerExpired() {
        view.resetFragment();
    }

    public void setVolume(int volume) {
        settings.setVolume(volume);
        String id = settings.getDeviceId();
        if (id != null) {
            // The volume is saved locally even when the device is not registered.
            disposables.add(proxy.updateVolume(id, volume).subscribeOn(schedulers.io())
                .subscribe(r -> { }, e -> AppLog.log("MainViewModel::setVolume " + e)));
        }
    }

    public PlaybackInfo getPlaybackInfo() {
        return new PlaybackInfo();
    }

    /** The code typed into the input dialog pairs the device; a wrong one asks again. */
    public void submitInput(String code) {
        disposables.add(proxy.pair(settings.getDeviceId(), code).subscribeOn(schedulers.io())
            .observeOn(schedulers.mainThread())
            .subscribe(d -> reload(), e -> view.showInputDialog(context.getString(R.string.pair_failed))));
    }

    /** Forgets the registration and the music playing, then registers anew. */
    public void clearData() {
        // With no id, reload registers the device anew.
        settings.setDeviceId(null);
        music.reset();
        device = null;
        // Cleared so the content loads even if it is the same as before.
        contentId = null;
        reload();
    }

    public String getSerialNumber() {
        return SystemUtils.getSerialNumber();
    }

    public int getNtpProtocol() {
        return settings.getNtpProtocol();
    }

    public int getNtpCheckInterval() {
        return settings.getNtpCheckInterval();
    }

    public void setNtpSettings(int protocol, int checkInterval) {
        settings.setNtpSettings(protocol, checkInterval);
    }

    /** Sends the device's info to the backend, then reloads; the indicator shows while it runs. */
    public void syncNow() {
        String id = settings.getDeviceId();
        if (id == null) return;
        // Set before subscribing; doFinally clears it on success, error or disposal.
        indicatorState.set(true);
        disposables.add(proxy.syncDeviceInfo(id, false).subscribeOn(schedulers.io())
            .observeOn(schedulers.mainThread())
            .doFinally(() -> indicatorState.set(false))
            .subscribe(d -> reload(), e -> onError((Throwable) e)));
    }

    /** Sends the locally saved exit log (see "save locally") through the share sheet. */
    public void sendLogs() {
        File log = new File(context.getFilesDir(), "exits.log");
        String text = "";
        try {
            // Decoded with the platform charset; a missing file and a read error both send empty
            // text.
            text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
        } catch (IOException e) {
            AppLog.log("MainViewModel::sendLogs " + e);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK is needed because the context may not be an activity.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setAnalyticsEnabled(boolean enabled) {
        settings.setAnalyticsEnabled(enabled);
    }

    public void setRenderAllowed(boolean allowed) {
        settings.setRenderAllowed(allowed);
    }

    /** Locking the menu turns on the device's lockdown at the backend; the device update applies it. */
    public void setLocked(boolean locked) {
        UpdateDeviceFeature feature = new UpdateDeviceFeature();
        feature.lockdown = locked;
        // The backend answers with the updated device, which is handled like any other load.
        disposables.add(proxy.updateDeviceFeature(settings.getDeviceId(), feature).subscribeOn(schedulers.io())
            .observeOn(schedulers.mainThread())
            .subscribe(d -> onDevice((DeviceRest) d), e -> onError((Throwable) e)));
    }

    /** Installs the update's package, downloading it first when that was not done yet. */
    public void applyUpdate(AutoUpdate update) {
        // A file already present skips the download, since the empty observable completes at once
        // and installs.
        Observable<Integer> download = update.file != null ? Observable.empty() : updateService.download(update);
        // Progress values are ignored, and only completion installs.
        disposables.add(download.observeOn(schedulers.mainThread()).subscribe(p -> { },
            e -> view.showMessage(String.valueOf(e.getMessage())),
            () -> context.startActivity(new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.fromFile(update.file))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))));
    }

    /** An observable content state: which view shows, and a change notice for the banner. */
    public static class ContentState implements androidx.databinding.Observable {
        private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();
        /**
         * -1 until the first set, which matches none of IDLE, ERROR and PLAYER.
         */
        private int state = -1;

        public int get() {
            return state;
        }

        /**
         * Package-private, so only the view model changes the state.
         */
        void set(int state) {
            this.state = state;
            notifyChange();
        }

        void notifyChange() {
            // Iterates over a copy, so a callback may remove itself while it is being notified.
            for (OnPropertyChangedCallback callback : new ArrayList<>(callbacks)) {
                // Property id 0 tells observers that everything changed.
                callback.onPropertyChanged(this, 0);
            }
        }

        @Override
        public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
            callbacks.remove(callback);
        }
    }

    /** A flag the screen observes. */
    public static class Flag {
        /**
         * Starts false; setValue must be called on the main thread.
         */
        private final MutableLiveData<Boolean> data = new MutableLiveData<>(false);

        public LiveData<Boolean> asLiveData() {
            return data;
        }

        void set(boolean value) {
            data.setValue(value);
        }
    }
}
