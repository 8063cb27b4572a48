/*
 * Calls the activity methods that the player fragments use, on a running screen, and checks each
 * effect. These are the volume saved both locally and at the backend, a playback start time taken
 * during start, and kiosk state kept by saveFragmentState. Also checked are key handling for
 * arrows but not letters, lockdown switching the drawer lock mode, and printing a WebView setting
 * the printing flag.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melrizo.player.vo.KioskSession;

import core.R;

import org.junit.Test;

/** Job 7: the calls the player fragments make on the screen. */
public class FragmentCallsTest extends ScreenTest {
    @Test
    public void callsForTheFragments() {
        // Uptime is captured before start, so the playback start time must fall between it and the
        // current uptime.
        long before = SystemClock.uptimeMillis();
        start("hw-show", "dev-show");
        activity.setVolume(40);
        idle();
        assertEquals(40, settings.getVolume());
        assertEquals(40, backend.device("dev-show").getAsJsonObject("info").get("volume").getAsInt());
        long started = activity.getPlaybackInfo().startTime;
        assertTrue(started >= before && started <= SystemClock.uptimeMillis());
        assertTrue(activity.isPlaybackInProgress());
        activity.startKioskSession(null, new KioskSession());
        activity.saveFragmentState();
        assertTrue(activity.viewModel.kioskState.isPlaying());
        // A handled arrow key returns true, and an unhandled letter returns false.
        assertTrue(activity.handleKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(activity.handleKeyCode(KeyEvent.KEYCODE_A));
        activity.updateLockdownState(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.updateLockdownState(false);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.printWebView(new WebView(activity));
        assertTrue(activity.printing);
    }
}
