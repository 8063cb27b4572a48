/*
 * Drives MainActivity's timers through ScreenTest's TestScheduler, which backs the computation
 * scheduler, and counts the requests the backend has seen to tell when a heartbeat or a reload
 * ran. Other tests call the activity's error-retry, configuration, memory-trim and kiosk methods
 * directly. They check the intents started, the view model's refresh event, the size of the app's
 * PlayerCache and the URL loaded in the kiosk WebView.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.melrizo.player.App;
import com.melrizo.player.PlayerCache;
import com.melrizo.player.util.RefreshEvents;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.PlayerData;

import core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: the heartbeat and video refresh timers, error retry, configuration change, memory, kiosk. */
public class TimersTest extends ScreenTest {
    /**
     * Counts every request whose path ends with the route, whatever its status, over the whole
     * test, including the loads made during start.
     */
    private long calls(String route) {
        return backend.seen().stream().filter(s -> s.path.endsWith(route)).count();
    }

    /**
     * Advancing the clock fires the Rx timers due within that span; idle then runs the main-looper
     * work they posted.
     */
    private void minutes(int minutes) {
        clock.advanceTimeBy(minutes, TimeUnit.MINUTES);
        idle();
    }

    @Test
    public void heartbeatAndVideoRefresh() {
        start("hw-show", "dev-show");
        // The baseline includes the reload that start waits for.
        long loads = calls("/getDevice");
        minutes(1);
        // Together the assertions pin the timing: the first heartbeat by minute 1, no other
        // through minute 15 and the second at minute 16, so a 15-minute period after a 1-minute
        // delay; no extra device load by minute 15 and one more by minute 60.
        assertEquals(1, calls("/sendHeartBeat"));
        minutes(14);
        assertEquals(1, calls("/sendHeartBeat"));
        assertEquals(loads, calls("/getDevice"));
        minutes(1);
        assertEquals(2, calls("/sendHeartBeat"));
        minutes(44);
        assertEquals(loads + 1, calls("/getDevice"));
    }

    /** Retry opens the Wi-Fi settings only when the error is the no-Wi-Fi image. */
    @Test
    public void errorRetry() {
        // With the server stopped before start, every load fails, so the screen opens on the error
        // view.
        backend.stop();
        start("hw-new", null);
        assertTrue(shows(R.id.error_view));
        activity.findViewById(R.id.error_retry).performClick();
        // With the default network state, retry opens no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null active network means no connection; after a reload the error becomes the no-Wi-Fi
        // case, whose retry opens the Wi-Fi settings.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.viewModel.reload();
        idle();
        activity.findViewById(R.id.error_retry).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.wifi_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** A configuration change reloads; only running-level trims halve the player cache, low memory empties it. */
    @Test
    public void configurationChangeAndMemory() {
        start("hw-show", "dev-show");
        long loads = calls("/getDevice");
        activity.onConfigurationChanged(new Configuration());
        idle();
        assertEquals(RefreshEvents.LAYOUT_CHANGED, activity.viewModel.refreshEvent.getValue().type);
        assertEquals(loads + 1, calls("/getDevice"));
        PlayerCache cache = App.getInstance().playerCache;
        // The assertion below measures size in bytes: 100 × 100 × 4 = 40,000 bytes per bitmap, so
        // a result of 4 means UI_HIDDEN dropped none of them.
        for (int i = 0; i < 4; i++) {
            cache.put("image" + i, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(4, cache.size() / (100 * 100 * 4));
        // RUNNING_LOW must bring the cache down to at most half of its maximum.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(cache.size() <= cache.maxSize() / 2);
        activity.onLowMemory();
        assertEquals(0, cache.size());
    }

    @Test
    public void kioskSessionWhileStarted() {
        start("hw-show", "dev-show");
        KioskSession session = new KioskSession();
        session.url = "http://127.0.0.1/kiosk";
        // The session's URL must load into a WebView that is added to player_container, which
        // kioskPage finds.
        activity.startKioskSession(null, session);
        assertTrue(activity.viewModel.kioskState.isActive());
        assertTrue(activity.isPlaybackInProgress());
        WebView page = kioskPage();
        assertEquals("http://127.0.0.1/kiosk", shadowOf(page).getLastLoadedUrl());
        session.url = "http://127.0.0.1/next";
        activity.updateKioskSession(session);
        assertEquals("http://127.0.0.1/next", shadowOf(page).getLastLoadedUrl());
        // openKioskUrl must load into the same WebView found earlier, so the page is reused, not
        // replaced.
        activity.openKioskUrl("http://127.0.0.1/other", null);
        assertEquals("http://127.0.0.1/other", shadowOf(page).getLastLoadedUrl());
    }

    /** An interactive kiosk item with a page starts a kiosk session when it shows; new content ends it. */
    @Test
    public void kioskItemStartsASession() {
        start("hw-main", "dev-main");
        // The right key shows the next item, whose page must be served from the backend's /kiosk
        // path with the id kiosk-2.
        key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.viewModel.kioskState.isActive());
        assertEquals(backend.baseUrl() + "/kiosk/kiosk-2", shadowOf(kioskPage()).getLastLoadedUrl());
        // noAssignment, as when new content arrives, must end the running session.
        activity.noAssignment();
        assertFalse(activity.viewModel.kioskState.isActive());
    }

    /** The player's images go through the app's cache, so memory events free them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playerImagesAreFreedByMemoryEvents() throws Exception {
        // Writes a 100 by 100 PNG into the cache folder and gives its path to setupPlayer as the
        // asset URL; the cache entry is then looked up by that same path.
        start("hw-show", "dev-show");
        File file = new File(activity.getCacheDir(), "slide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayerData data = new PlayerData();
        data.asset = new Assets();
        data.asset.url = file.getPath();
        activity.setupPlayer(false, data, null);
        idle();
        PlayerCache cache = App.getInstance().playerCache;
        assertNotNull(cache.get(file.getPath()));
        activity.onLowMemory();
        assertEquals(0, cache.size());
    }

    /**
     * Returns the first WebView among the direct children of player_container, or null; nested
     * views are not searched.
     */
    private WebView kioskPage() {
        android.view.ViewGroup container = activity.findViewById(R.id.player_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) {
                return (WebView) container.getChildAt(i);
            }
        }
        return null;
    }
}
