/*
 * Drives BackgroundMusicController through applyDevice with device JSON served by BackendServer,
 * then checks its effects: which backend paths were requested, what landed in the cache store, and
 * which private player, playback and asset fields it set. Time moves through advance, so the
 * controller's timers run without real waiting, except where players measure plays by the wall
 * clock.
 */
package app.audio.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.google.gson.Gson;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.Device;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import session.SessionTracker;

/** Jobs 2, 3 and 5: the background music controller that App creates, against the backend stand-in. */
public class MusicJobsTest extends AudioTestBase {
    private BackendServer backend;
    private BackgroundMusicController music;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.startFor(app);
        music = app.backgroundMusicController;
    }

    @After
    public void stopBackend() {
        music.reset();
        backend.stop();
    }

    /**
     * Parsing gives a fresh Device, so a test can change its feature flags without touching the
     * served JSON.
     */
    private Device device(String uuid) {
        return new Gson().fromJson(backend.device(uuid), Device.class);
    }

    /**
     * Counts each recorded request whose path starts with the prefix.
     */
    private long requests(String prefix) {
        return backend.seen().stream().filter(seen -> seen.path.startsWith(prefix)).count();
    }

    private boolean cached(String path) {
        // Songs are cached under the id FileUtils derives from their path.
        return app.cacheStore.get(FileUtils.getCacheId(path)) != null;
    }

    @Test
    public void v1DownloadsSongsAndPlaysThemThenACachedAssetStartsAtOnce() throws Exception {
        Device device = device("dev-v1");
        music.applyDevice(device, true);
        // 100 ms lets the posted loading and download work run.
        advance(100);
        assertEquals(1, requests("/api/background-music-playlist/from-asset/bgm-1"));
        assertEquals(3, requests("/media/music/bgm-1/"));    // signed downloads
        assertEquals(1, requests("/files/direct-1.wav"));     // direct download
        for (BackgroundMusicAsset.Item song : app.repository.getBackgroundMusicAsset().songs)
            assertTrue(cached(song.path));
        assertTrue(field(music, "player") instanceof FadingPlaylistPlayer);

        // Off the network, the same asset plays from the cache at once.
        backend.stop();
        // Without reset, the same device counts as unchanged and the current player plays on, as
        // the last test shows.
        music.reset();
        music.applyDevice(device, true);
        advance(100);
        BackgroundMusicData data = field(music, "currentPlayback");
        assertEquals(4, data.items.size());
        assertTrue(data.items.get(0).local);
        assertFalse(data.hasDownloadFailed);
        assertTrue(field(music, "player") instanceof FadingPlaylistPlayer);
    }

    @Test
    public void v1StreamsSongsWhenStreamingIsOn() throws Exception {
        Device device = device("dev-v1");
        device.feature.backgroundMusicEnableStream = true;
        device.feature.backgroundMusicCrossFade = false;
        music.applyDevice(device, true);
        advance(100);
        BackgroundMusicData data = field(music, "currentPlayback");
        assertEquals(4, data.items.size());
        assertFalse(data.items.get(0).local);
        assertFalse(cached("music/bgm-1/a.wav"));
        assertTrue(field(music, "player") instanceof ExoPlaylistPlayer);
        assertEquals(1, requests("/media/") + requests("/files/"));    // the first song, opened to play
    }

    @Test
    public void v2PlaysTheCleanPlaylistReportsPlaysAndRefreshesHourly() throws Exception {
        music.applyDevice(device("dev-v2"), true);
        advance(100);
        assertEquals(1, requests("/api/v5.0/playlists/os-1"));
        BackgroundMusicAsset asset = field(music, "currentAsset");
        assertEquals(4, asset.songs.size());
        assertTrue(asset.songs.stream().noneMatch(song -> song.path.equals("music/os-1/t2.wav")));
        BackgroundMusicData data = field(music, "currentPlayback");
        assertEquals(4, data.items.size());

        Thread.sleep(3000);    // players report plays of 3 s and more, by the wall clock
        // Virtual time moves the player on; together with the real sleep above, one play counts as
        // completed.
        advance(3100);
        List<SessionTracker.PlayReport> reports = ((SessionTracker) field(music, "sessionHelper")).getReports();
        assertEquals(1, reports.size());
        assertEquals("completed", reports.get(0).exitReason);
        assertEquals("offline", reports.get(0).mode);
        assertEquals("Lobby mix", reports.get(0).playlistName);
        assertEquals("st-1", reports.get(0).stationId);

        // Paused, the poller (every 15 min by default) and the hourly refresh still load the
        // playlist; an unchanged one doesn't restart playback.
        music.setPaused(true);
        // Brings total virtual time to 59 min: 100 + 3100 already passed plus 3,536,800 ms. By
        // then there are 4 loads, the first plus the poller's runs at 15, 30 and 45 min.
        advance(59 * 60_000 - 3200);
        assertEquals(4, requests("/api/v5.0/playlists/os-1"));
        // Passing 60 min adds the poller's run there and the hourly refresh, two more loads.
        advance(2 * 60_000);
        assertEquals(6, requests("/api/v5.0/playlists/os-1"));
        // Same object: the unchanged playlist did not rebuild playback.
        assertSame(data, field(music, "currentPlayback"));
    }

    @Test
    public void controlsPauseRestartResetForegroundAndSettingsChanges() throws Exception {
        File cache = new File(app.getFilesDir(), "media");
        // A plain file in place of the media folder makes downloads into it fail.
        assertTrue(cache.delete() && cache.createNewFile());    // downloads fail: songs stream instead
        Device device = device("dev-v1");
        device.feature.backgroundMusicCrossFade = false;
        music.applyDevice(device, true);
        advance(100);
        assertTrue(((BackgroundMusicData) field(music, "currentPlayback")).hasDownloadFailed);

        // Restores the folder so the retry can write into it.
        assertTrue(cache.delete() && cache.mkdir());
        music.onForegroundChanged(true);    // retries the downloads
        advance(100);
        BackgroundMusicData data = field(music, "currentPlayback");
        assertFalse(data.hasDownloadFailed);
        assertTrue(cached("music/bgm-1/a.wav"));

        ExoPlaylistPlayer player = field(music, "player");
        music.applyDevice(device, true);    // same settings again: plays on
        advance(100);
        assertSame(player, field(music, "player"));
        music.setPaused(true);
        // Reads playWhenReady from the player that ExoPlaylistPlayer wraps, through two private
        // fields.
        assertFalse(field(field(player, "player"), "playWhenReady"));
        music.setPaused(false);
        assertTrue(field(field(player, "player"), "playWhenReady"));

        music.restart();
        advance(100);
        // The old player is compared first, then player holds the new one for the next check.
        assertNotSame(player, player = field(music, "player"));
        assertNotNull(player);
        device.feature.backgroundMusicShuffle = true;    // settings change: restarts
        music.applyDevice(device, true);
        advance(100);
        assertNotSame(player, player = field(music, "player"));

        music.applyDevice(device("dev-v2"), true);    // new asset id: the V2 playlist takes over
        advance(100);
        assertEquals("os-1", ((BackgroundMusicAsset) field(music, "currentAsset")).assetId);
        assertTrue(field(music, "player") instanceof FadingPlaylistPlayer);

        // After reset the controller holds no settings and no player, while the local still refers
        // to the last one.
        music.reset();
        assertFalse(music.hasSettings());
        assertNull(field(music, "player"));
        assertNotNull(player);
    }
}
