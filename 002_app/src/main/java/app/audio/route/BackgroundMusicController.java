/*
 * Turns device configuration into background music playback. applyDevice derives settings, and
 * applySettings decides whether to reuse a stored asset, rebuild from the current one, or only
 * swap the settings instance; it then starts base-class polling and, for V2, a session tracker and
 * an hourly playlist reload. Assets from polling or the reload go through startPlayback, which
 * builds BackgroundMusicData on the io scheduler by downloading or resolving each song. The build
 * can publish an early set of three items and then single items to the UI thread before its final
 * result. updatePlayback and updateSongState accept results only while settings.assetId matches,
 * and items only while the build's sourceId matches, so output from stale builds is dropped.
 */
package app.audio.route;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import cache.CacheStore;

import com.melrizo.player.App;
import com.melrizo.player.util.AssetPoller;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.util.ThreadUtils;
import com.melrizo.player.util.UrlUtils;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import download.DownloadResult;
import download.DownloadTask;
import download.SignedDownloadTask;
import download.UrlDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import repository.PlayerRepository;

import session.SessionTracker;

/**
 * Manages background music playback lifecycle.
 * <p>
 * Delegates asset polling to {@link AssetPoller}.
 * This class adds: settings management, playback state, player control, poll lifecycle, and device integration.
 */
public class BackgroundMusicController extends AssetPoller {

    private final Context context;
    /**
     * Supplies the device config for polling intervals and reads and saves the single stored
     * background music asset.
     */
    private final PlayerRepository assetSource;
    /**
     * Read in hasUncachedSong to decide whether a build should publish playable songs before every
     * download finishes.
     */
    private final CacheStore cacheStore;
    /**
     * Created only for V2 settings in applySettings, attached to V2 players in startPlayer, and
     * stopped and released in reset.
     */
    private SessionTracker sessionHelper;

    /**
     * Null means no music is configured; every asynchronous callback compares its asset id with
     * this before touching playback.
     */
    private BackgroundMusicSettings settings;
    /**
     * Asset the current build came from; onAssetChanged and onAssetRefreshed compare incoming
     * assets against it.
     */
    private BackgroundMusicAsset currentAsset;
    /**
     * External pause gate: while set, updatePlayback stores new data without starting a player.
     * applySettings and reset clear it.
     */
    private boolean paused;
    /**
     * Only one build runs at a time; disposing it makes the build loop's emitter report disposed,
     * so the loop stops early.
     */
    private Disposable fetchSubscription;
    private Disposable pollSubscription;

    /**
     * Last accepted playback data; its sourceId decides which build may still append items.
     */
    private BackgroundMusicData currentPlayback;
    /**
     * At most one player exists; startPlayer and stopPlayer always stop the old one before
     * replacing or clearing this field.
     */
    private BackgroundMusicPlayer player;

    public BackgroundMusicController(Context context, PlayerRepository assetSource) {
        this.context = context;
        this.assetSource = assetSource;
        this.cacheStore = App.getInstance().cacheStore;
    }

    // ------------------------------------------------------------------ //
    //  Device / settings integration
    // ------------------------------------------------------------------ //
    public void applyDevice(Device device, boolean isOptiSoundBackgroundMusic) {
        // fromDevice returns null when OptiSound music is off or no asset or playlist id is set;
        // that case clears everything through reset.
        BackgroundMusicSettings newSettings = BackgroundMusicSettings.fromDevice(device, isOptiSoundBackgroundMusic);
        if (newSettings != null) applySettings(newSettings);
        else reset();
    }

    public boolean hasSettings() {
        return settings != null;
    }

    private void applySettings(BackgroundMusicSettings newSettings) {
        // Any applied settings, even unchanged ones, start unpaused.
        paused = false;
        String oldAssetId = settings != null ? settings.assetId : null;
        // Four cases: a new asset id (or no earlier settings) starts over; the same id with
        // settings that differ under equals rebuilds from currentAsset; equal settings retry only
        // when the last build had a failed download; otherwise only the instance is replaced,
        // since equals ignores fields such as stationId and enableStream.
        if (oldAssetId == null || !oldAssetId.equals(newSettings.assetId)) {
            settings = newSettings;
            // Stopping here lets the check below restart polling with the new asset id.
            if (isPolling()) stopPolling();

            // Sync play stops the old music at once; otherwise the old player keeps playing until
            // startPlayer replaces it.
            if (newSettings.syncPlay) stopPlayer();
            // V2 skips the stored asset, so its playback starts only when a fetched asset reaches
            // onAssetUpdated or onAssetRefreshed.
            if (!newSettings.isV2) {
                // Non-V2: use the stored asset if it matches the configured assetId
                BackgroundMusicAsset asset = findCachedAsset(newSettings.assetId);
                if (asset != null) {
                    currentAsset = asset;
                    startPlayback(newSettings, asset);
                }
            }
        } else if (!newSettings.equals(settings)) {
            settings = newSettings;
            if (newSettings.syncPlay) stopPlayer();
            if (currentAsset != null) startPlayback(newSettings, currentAsset);
        } else if (currentAsset != null && currentPlayback != null && currentPlayback.hasDownloadFailed) {
            settings = newSettings;
            startPlayback(newSettings, currentAsset);
        } else {
            settings = newSettings;
        }

        // Manage asset polling through the base class
        if (!isPolling()) {
            // When the asset id is unchanged, polling is already running and keeps its earlier
            // request and intervals.
            DeviceConfig config = assetSource.getDeviceConfig();
            startPolling(new AssetPoller.PollRequest(config.backgroundMusicAppPollingInterval,
                    config.backgroundMusicAppEnsurePollingInterval, newSettings.assetId));
        }

        // The tracker is created once and then only updated, so a V2-to-V2 change keeps the same
        // instance.
        if (newSettings.isV2 && sessionHelper == null) {
            sessionHelper = new SessionTracker(context, newSettings);
        } else if (newSettings.isV2 && sessionHelper != null) {
            sessionHelper.updateSettings(newSettings);
        }

        // schedulePoll cancels the earlier timer first, so each V2 apply restarts the one-hour
        // countdown.
        if (newSettings.isV2) schedulePoll();
    }

    private BackgroundMusicAsset findCachedAsset(String assetId) {
        // The repository holds one asset, which is reused only when its id matches, e.g. a stored
        // "a1" is returned for "a1" and ignored for "b2".
        BackgroundMusicAsset asset = assetSource.getBackgroundMusicAsset();
        if (asset != null && assetId.equals(asset.assetId)) {
            return asset;
        }
        return null;
    }

    // ------------------------------------------------------------------ //
    //  Base class hook implementations
    // ------------------------------------------------------------------ //
    @Override
    protected Single loadAssetStream(String assetId) {
        // A single snapshot of settings, so the V2 choice and the allowExplicit flag captured for
        // the lambda come from one instance.
        BackgroundMusicSettings current = settings;
        boolean isV2 = current != null && current.isV2;
        if (isV2) {
            boolean allowExplicit = current.allowExplicit;
            // V2 converts only the first playlist of the response, stamps the requested id on it,
            // and emits whatever the save returns.
            return BackgroundMusicApi.getOptiSoundV2Playlist(assetId)
                    .map(r -> parseFirstPlaylist(allowExplicit, r))
                    .map(asset -> tagAssetId(assetId, asset))
                    .flatMap(assetSource::saveBackgroundMusicAsset);
        }
        return BackgroundMusicApi.getBackgroundMusicAsset(assetId)
                .map(asset -> withAssetId(assetId, asset))
                .flatMap(assetSource::saveBackgroundMusicAsset);
    }

    @Override
    protected void onAssetUpdated(Object asset) {
        // The cast holds because both branches of loadAssetStream emit BackgroundMusicAsset.
        onAssetChanged((BackgroundMusicAsset) asset);
    }

    protected void onAssetChanged(BackgroundMusicAsset newAsset) {
        // Drops assets polled for an id that is no longer configured.
        if (settings == null || !settings.assetId.equals(newAsset.assetId)) return;

        // Check if asset or lastUpdated actually changed
        boolean changed = currentAsset == null
                || !currentAsset.assetId.equals(newAsset.assetId)
                || !TextUtils.equals(currentAsset.lastUpdated, newAsset.lastUpdated);

        // V2: also check songs count
        if (!changed && settings.isV2 && currentAsset != null && newAsset.songs != null) {
            // For V2 the song count is also compared, e.g. equal lastUpdated values but 10 songs
            // before and 12 now still count as a change.
            int oldSize = currentAsset.songs != null ? currentAsset.songs.size() : 0;
            if (oldSize != newAsset.songs.size()) changed = true;
        }

        if (changed) {
            currentAsset = newAsset;
            startPlayback(settings, newAsset);
        }
    }

    // ------------------------------------------------------------------ //
    //  Playback state management
    // ------------------------------------------------------------------ //
    private void startPlayback(BackgroundMusicSettings settings, BackgroundMusicAsset asset) {
        // Disposing the running build first keeps two builds from publishing into the same
        // playback.
        if (fetchSubscription != null) fetchSubscription.dispose();

        // The build runs on io; only its final data reaches onAssetReady on the main thread, while
        // early results go through ThreadUtils.
        fetchSubscription = createAssetStream(settings, asset)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(data -> onAssetReady(asset, (BackgroundMusicData) data));
    }

    private Single createAssetStream(BackgroundMusicSettings settings, BackgroundMusicAsset asset) {
        return Single.create(emitter -> buildPlaylist(asset, settings, emitter));
    }

    private void buildPlaylist(BackgroundMusicAsset asset, BackgroundMusicSettings settings, SingleEmitter emitter) {
        // Millisecond timestamp that tags everything this build publishes, so updateSongState can
        // reject items once a newer build's data is current.
        final long sourceId = System.currentTimeMillis();
        boolean hasDownloadFailed = false;
        long totalDuration = 0;
        List<BackgroundMusicData.MusicItem> items = new ArrayList<>();
        // With no songs the emitted data has no items, so if it reaches startPlayer, that only
        // stops the current player.
        if (asset.songs != null && !asset.songs.isEmpty()) {
            // Shuffles a copy, and only for V2 playlists with more than three songs; the asset keeps
            // the backend's order, which the hourly refresh compares.
            List<BackgroundMusicAsset.Item> songs = new ArrayList<>(asset.songs);
            if (settings.isV2 && songs.size() > 3) {
                SpacedShuffle.shuffle(songs, it -> getAlbum((BackgroundMusicAsset.Item) it), it -> getArtist((BackgroundMusicAsset.Item) it));
            }
            int songsSize = songs.size();
            Boolean hasUncachedSongs = null;
            // Checking isDisposed each pass stops the loop soon after startPlayback or reset
            // disposes this build.
            for (int index = 0; index < songsSize && !emitter.isDisposed(); index++) {
                BackgroundMusicAsset.Item song = songs.get(index);
                String url = song.path;
                // Songs without a path are skipped and never count toward the three-item
                // threshold.
                if (TextUtils.isEmpty(url)) continue;
                String signature = song.meta != null ? song.meta.source : null;
                BackgroundMusicData.MusicItem item = null;
                long duration = 0;
                // Downloads only when streaming is off and the song reports a positive metadata
                // length; otherwise, or when no file comes back, the song is played from its URL.
                if (!settings.enableStream && song.metadata != null && song.metadata.length > 0) {
                    DownloadResult response = fetchWithRetry(url, emitter, signature);
                    // The flag stays set once any download fails and travels in the final data, so
                    // later calls can retry the build.
                    if (!hasDownloadFailed && response.isFailed()) {
                        hasDownloadFailed = true;
                    }
                    File file = response.file;
                    if (file != null) {
                        // File durations are read only in sync play; otherwise a downloaded item
                        // gets duration 0 and adds nothing to totalDuration.
                        if (settings.syncPlay) {
                            duration = readDurationMs(file);
                        }
                        item = new BackgroundMusicData.FileItem(duration, response.file);
                    }
                }
                if (item == null) {
                    // URL items take their duration from metadata.length, so three songs of 180000
                    // each give a totalDuration of 540000.
                    if (song.metadata != null && song.metadata.length > 0) duration = (long) song.metadata.length;
                    item = UrlUtils.isDirectUrl(url)
                            ? new BackgroundMusicData.UrlItem(duration, url)
                            : new BackgroundMusicData.SignedUrlItem(duration, url, signature);
                }
                if (song.meta != null) {
                    item.name = song.meta.artist;
                    item.key = song.meta.album;
                    item.signature = song.meta.source;
                    item.artist = song.meta.title;
                    item.album = song.meta.massiveMusicTrackId;
                    item.coverUrl = song.meta.massiveMusicReleaseId;
                }
                item.subtitle = song.trackAssetId;
                totalDuration += duration;
                items.add(item);
                int itemCount = items.size();
                if (itemCount < 3 || emitter.isDisposed()) continue;
                // Computed once, when the third item is added, over the songs after it.
                if (hasUncachedSongs == null) {
                    hasUncachedSongs = hasUncachedSong(songs, index + 1);
                }
                // With 10 songs and none skipped, the third item comes at index 2 and indexes 3 to
                // 9 are checked. If any is uncached, the first three items are published now and
                // each later item is sent on its own unless sync play is on. If all are cached,
                // only the final result is delivered.
                if (hasUncachedSongs) {
                    if (itemCount == 3) {
                        BackgroundMusicData data = new BackgroundMusicData(settings, sourceId, items, totalDuration);
                        ThreadUtils.runOnUiThread(() -> publishPlayback(asset, data));
                    } else if (!settings.syncPlay) {
                        // An effectively final copy is needed so the lambda can capture the item.
                        BackgroundMusicData.MusicItem readyItem = item;
                        ThreadUtils.runOnUiThread(() -> publishProgress(asset, sourceId, readyItem));
                    }
                }
            }
        }
        if (!emitter.isDisposed()) {
            // The final data also carries hasDownloadFailed; updatePlayback either replaces the
            // playback with it or copies only that flag.
            emitter.onSuccess(new BackgroundMusicData(settings, sourceId, items, totalDuration, hasDownloadFailed));
        }
    }

    /**
     * Tries at most three times, e.g. two retryable failures and then a success give three
     * executions, and a disposed emitter stops any retry.
     */
    private DownloadResult fetchWithRetry(String url, SingleEmitter emitter, String signature) {
        DownloadResult response;
        int attempts = 0;
        do {
            attempts++;
            // Non-direct URLs use the signed task with caching enabled and the song's meta source,
            // and a new task is built for each attempt.
            DownloadTask fetchSong = UrlUtils.isDirectUrl(url)
                    ? new UrlDownloadTask.Builder(url, emitter).build()
                    : new SignedDownloadTask.Builder(url, emitter).setCacheEnabled(true).setSource(signature).build();
            response = fetchSong.execute();
        } while (!emitter.isDisposed() && response.shouldRetry() && attempts < 3);
        return response;
    }

    /**
     * Returns true if any song from startIndex onward is not yet cached (needs download).
     */
    private boolean hasUncachedSong(List<BackgroundMusicAsset.Item> songs, int startIndex) {
        int size = songs.size();
        // A start index at or past the end returns false, and songs without a path never count as
        // uncached.
        if (startIndex < size) {
            for (int i = startIndex; i < size; i++) {
                String url = songs.get(i).path;
                if (TextUtils.isEmpty(url)) continue;
                String cacheId = FileUtils.getCacheId(url);
                // A missing cache entry for the URL's cache id means the song still needs a
                // download.
                if (cacheStore.get(cacheId) == null) return true;
            }
        }
        return false;
    }

    private static BackgroundMusicAsset parseFirstPlaylist(boolean allowExplicit, List<OptiSoundV2Playlist> playlists) {
        // Throws on a null or empty list, which turns the poll's Single into an error.
        if (playlists == null || playlists.isEmpty())
            throw new RuntimeException("Empty OptiSound v2 playlist response");
        return BackgroundMusicConverter.toBackgroundMusic(playlists.get(0), allowExplicit);
    }

    /**
     * Changes the given asset in place and returns the same instance.
     */
    private static BackgroundMusicAsset tagAssetId(String assetId, BackgroundMusicAsset asset) {
        asset.assetId = assetId;
        return asset;
    }

    private static BackgroundMusicAsset withAssetId(String assetId, BackgroundMusicAsset asset) {
        asset.assetId = assetId;
        return asset;
    }

    // ------------------------------------------------------------------ //
    //  Playback start (first playable set is ready)
    // ------------------------------------------------------------------ //
    private void onAssetReady(BackgroundMusicAsset asset, BackgroundMusicData data) {
        // Final build results go through the same checks as the early three-item publish.
        updatePlayback(asset, data);
    }

    /**
     * Adds a newly ready song to the current playback if its sourceId still matches.
     * Used for incremental readiness (play before all songs are cached).
     */
    private void updateSongState(BackgroundMusicAsset asset, long sourceId, BackgroundMusicData.MusicItem item) {
        if (settings == null || !settings.assetId.equals(asset.assetId)) return;
        BackgroundMusicData currentData = currentPlayback;
        // A mismatched sourceId means a newer build's data has already replaced this one, so the
        // item is dropped.
        if (currentData == null || currentData.sourceId != sourceId) return;
        currentData.addItem(item);
        BackgroundMusicPlayer p = player;
        if (p != null) p.onItemUpdate(item);
    }

    /**
     * Replaces the current playback data when it differs and starts the player unless paused;
     * otherwise only updates the download failure flag.
     */
    private void updatePlayback(BackgroundMusicAsset asset, BackgroundMusicData newData) {
        if (settings == null || !settings.assetId.equals(asset.assetId)) return;
        BackgroundMusicData currentData = currentPlayback;
        // New or differing data replaces the playback and starts a player unless paused. Otherwise
        // the current data and player stay, and only the failure flag is updated for later
        // retries.
        if (currentData == null || currentData.differsFrom(newData)) {
            currentPlayback = newData;
            if (!paused) startPlayer(newData);
        } else {
            currentPlayback.hasDownloadFailed = newData.hasDownloadFailed;
        }
    }

    /**
     * Runs on the UI thread, posted by buildPlaylist for each item after the early set.
     */
    private void publishProgress(BackgroundMusicAsset asset, long sourceId, BackgroundMusicData.MusicItem item) {
        updateSongState(asset, sourceId, item);
    }

    private void publishPlayback(BackgroundMusicAsset asset, BackgroundMusicData data) {
        updatePlayback(asset, data);
    }

    // ------------------------------------------------------------------ //
    //  Player lifecycle (single-slot: stop old → start new)
    // ------------------------------------------------------------------ //
    private void startPlayer(BackgroundMusicData data) {
        // Read before stopPlayer so the variant choice follows the current settings.
        boolean syncPlay = settings != null && settings.syncPlay;
        stopPlayer();
        // Data with no items leaves no player at all after the stop above.
        if (!data.hasItems()) return;
        // Sync play needs a positive total duration, so a sync build whose durations all read as 0
        // falls back to the cross-fade or plain ExoPlayer variant.
        if (syncPlay && data.totalDuration > 0) {
            player = new ScheduledPlaylistPlayer(context, data);
        } else if (data.crossFade) {
            player = new FadingPlaylistPlayer(context, schedulers, data);
        } else {
            player = new ExoPlaylistPlayer(context, data);
        }
        // The monitor goes only to V2 players, and the playlist name is set only when an asset is
        // known.
        if (sessionHelper != null && data.isV2) {
            player.attachMonitor(sessionHelper);
            if (currentAsset != null) sessionHelper.setPlaylistName(currentAsset.playlistName);
        }
        player.start();
    }

    private void reloadPlaylist() {
        // The hourly reload applies only to V2 and fetches the playlist directly, without the
        // base-class polling.
        if (settings == null || !settings.isV2) return;
        boolean allowExplicit = settings.allowExplicit;
        BackgroundMusicApi.getOptiSoundV2Playlist(settings.assetId)
                .map(v -> parseFirstPlaylistResponse(allowExplicit, v))
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(this::onAssetRefreshed, BackgroundMusicController::ignoreError);
    }

    private static BackgroundMusicAsset parseFirstPlaylistResponse(boolean allowExplicit, List<OptiSoundV2Playlist> response) {
        // Same rule as parseFirstPlaylist: a null or empty response is an error, and only the
        // first playlist is converted.
        if (response == null || response.isEmpty())
            throw new RuntimeException("Empty playlist response");
        return BackgroundMusicConverter.toBackgroundMusic(response.get(0), allowExplicit);
    }

    private static void ignoreError(Throwable err) {
    }

    private void onAssetRefreshed(BackgroundMusicAsset newAsset) {
        if (settings == null || !settings.isV2) return;
        // Nothing is replaced until a first asset has arrived through polling.
        if (currentAsset == null) return;

        // The asset id is stamped before the comparison; unlike loadAssetStream, this asset is not
        // saved through assetSource.
        newAsset.assetId = settings.assetId;
        if (!isPlaylistChanged(currentAsset, newAsset)) return;
        currentAsset = newAsset;
        startPlayback(settings, newAsset);
    }

    private boolean isPlaylistChanged(BackgroundMusicAsset current, BackgroundMusicAsset newAsset) {
        // Compares paths by position, so the same songs in a new order count as a change, and a
        // null song list on either side always does.
        if (current.songs == null || newAsset.songs == null) return true;
        if (current.songs.size() != newAsset.songs.size()) return true;
        for (int i = 0; i < current.songs.size(); i++) {
            String path1 = current.songs.get(i).path;
            String path2 = newAsset.songs.get(i).path;
            if (!TextUtils.equals(path1, path2)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ //
    //  Poll lifecycle (periodic playlist refresh — V2 only)
    // ------------------------------------------------------------------ //
    private void schedulePoll() {
        // Cancelling first keeps a single hourly timer.
        cancelPoll();
        // The first tick fires one hour after scheduling, then every hour.
        pollSubscription = Observable.interval(1, 1, TimeUnit.HOURS)
                .subscribeOn(schedulers.io())
                .subscribe(this::onTick);
    }

    private void onTick(Long tick) {
        // Settings are checked again at tick time because reset or new settings may have come in
        // since scheduling.
        if (settings != null && settings.isV2) reloadPlaylist();
    }

    private void cancelPoll() {
        if (pollSubscription != null) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
    }

    // ------------------------------------------------------------------ //
    //  Player stop
    // ------------------------------------------------------------------ //
    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    // ------------------------------------------------------------------ //
    //  Public API
    // ------------------------------------------------------------------ //

    public void onForegroundChanged(boolean inForeground) {
        // Coming to the foreground retries a build whose downloads failed, using the current
        // asset.
        if (inForeground && settings != null && currentAsset != null
                && currentPlayback != null && currentPlayback.hasDownloadFailed) {
            startPlayback(settings, currentAsset);
        }
        if (inForeground && sessionHelper != null) {
            sessionHelper.refresh();
        }
    }

    /**
     * Sets the external pause state.
     * Resets when new settings are applied or on reset() — always starts unpaused.
     */
    public void setPaused(boolean p) {
        // The flag is stored first so later updatePlayback calls follow the new state.
        paused = p;
        if (p) {
            if (player != null) player.pause();
        } else {
            // Data stored while paused had no player started, so unpausing starts one from
            // currentPlayback.
            if (player != null) player.resume();
            else if (currentPlayback != null) startPlayer(currentPlayback);
        }
    }

    /**
     * Restarts music with current settings.
     * Rebuilds player; pause gate is not restored.
     */
    public void restart() {
        if (settings != null) {
            // Paused is left unchanged, so while it is set the rebuild starts no player, and
            // setPaused(false) later starts one from currentPlayback.
            stopPlayer();
            if (currentAsset != null) startPlayback(settings, currentAsset);
        }
    }

    /**
     * Full reset. Clears all state.
     */
    public void reset() {
        // Clearing settings first makes any callback still in flight fail its asset id check.
        settings = null;
        currentAsset = null;
        currentPlayback = null;
        paused = false;
        // Disposing the build makes its loop stop and skip its final emission.
        if (fetchSubscription != null) {
            fetchSubscription.dispose();
            fetchSubscription = null;
        }
        cancelPoll();
        if (isPolling()) stopPolling();
        stopPlayer();
        if (sessionHelper != null) {
            sessionHelper.stop();
            sessionHelper.release();
            sessionHelper = null;
        }
    }

    // ------------------------------------------------------------------ //
    //  Enriched data accessors
    // ------------------------------------------------------------------ //
    private static String getAlbum(BackgroundMusicAsset.Item song) {
        // Album key passed to SpacedShuffle; null when the song has no meta.
        return song.meta != null ? song.meta.album : null;
    }

    private static String getArtist(BackgroundMusicAsset.Item song) {
        // Artist key passed to SpacedShuffle; null when the song has no meta.
        return song.meta != null ? song.meta.artist : null;
    }

    // ------------------------------------------------------------------ //
    //  Audio duration
    // ------------------------------------------------------------------ //
    private long readDurationMs(File file) {
        // Any failure, including a missing duration key that makes parseLong throw, returns 0, so
        // such a file adds nothing to totalDuration.
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(context, Uri.fromFile(file));
                return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // Released in finally so the retriever is freed on both success and failure.
                mmr.release();
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
