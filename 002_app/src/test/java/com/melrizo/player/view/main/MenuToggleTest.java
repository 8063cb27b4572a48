/*
 * Taps toggle rows in the drawer menu by id and checks that the matching AppPreferences getter
 * flips. It then opens the drawer and checks that each row's switch matches the setting. The other
 * tests check visible effects: the clock view, FLAG_KEEP_SCREEN_ON, only-video filtering, the
 * camera preview, and lock confirmation with the backend lockdown flag. rowSwitch finds a row by
 * its item id and builds its view from the adapter to read the switch.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import core.R;
import preferences.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: each toggle row flips its setting, and its switch shows the setting when the drawer opens. */
public class MenuToggleTest extends ScreenTest {
    @Test
    public void eachToggleFlipsItsSettingAndRow() {
        start("hw-show", "dev-show");
        // A LinkedHashMap keeps insertion order, so the rows are tapped and then checked in this
        // order.
        Map<Integer, Predicate<AppPreferences>> toggles = new LinkedHashMap<>();
        toggles.put(R.id.menu_autoplay, AppPreferences::isAutoplay);
        toggles.put(R.id.menu_only_video, AppPreferences::isOnlyPlayVideo);
        toggles.put(R.id.menu_mini_debug, AppPreferences::isMiniDebug);
        toggles.put(R.id.menu_show_clock, AppPreferences::isShowClock);
        toggles.put(R.id.menu_show_status, AppPreferences::isShowStatus);
        toggles.put(R.id.menu_keep_awake, AppPreferences::isKeepAwake);
        toggles.put(R.id.menu_save_locally, AppPreferences::isSaveLocally);
        toggles.put(R.id.menu_analytics, AppPreferences::isAnalyticsEnabled);
        toggles.put(R.id.menu_render, AppPreferences::isRenderAllowed);
        toggles.put(R.id.menu_debug, AppPreferences::isDebug);
        toggles.put(R.id.menu_camera, AppPreferences::isCameraEnabled);
        for (Map.Entry<Integer, Predicate<AppPreferences>> toggle : toggles.entrySet()) {
            // Each getter is read before and after its tap, and the two values must differ.
            boolean before = toggle.getValue().test(settings);
            clickMenu(toggle.getKey());
            // On failure the message names the row by its resource entry name.
            assertNotEquals("row " + activity.getResources().getResourceEntryName(toggle.getKey()),
                before, toggle.getValue().test(settings));
        }
        // The switches are read only after MENU opens the drawer, since that is when the rows show
        // the current settings.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(drawerOpen());
        for (Map.Entry<Integer, Predicate<AppPreferences>> toggle : toggles.entrySet()) {
            assertEquals(toggle.getValue().test(settings), rowSwitch(toggle.getKey()).isChecked());
        }
    }

    /** The clock and keeping the screen on follow their settings, from the start and at once on a tap. */
    @Test
    public void clockAndKeepAwakeFollowTheirRows() {
        // The clock is turned off before start; keeping the screen on is on at start, as asserted
        // below.
        settings.setShowClock(false);
        start("hw-show", "dev-show");
        assertFalse(shows(R.id.clock));
        assertTrue(keepsScreenOn());
        clickMenu(R.id.menu_show_clock);
        assertTrue(shows(R.id.clock));
        clickMenu(R.id.menu_keep_awake);
        assertFalse(keepsScreenOn());
    }

    /** With only video on, the player plays just the video items; content without any shows the idle screen. */
    @Test
    public void onlyVideoPlaysTheVideoItems() {
        start("hw-main", "dev-main");
        clickMenu(R.id.menu_only_video);
        // With only video on, the player shows the Clip item, and the right key stays on it.
        assertEquals("Clip", text(R.id.player_name));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Clip", text(R.id.player_name));
        // This second start keeps only video on, and the show content has no video, so the idle
        // screen appears. Tapping the row again turns the filter off and the player shows Welcome.
        start("hw-show", "dev-show");
        assertTrue(shows(R.id.idle_screen));
        clickMenu(R.id.menu_only_video);
        assertEquals("Welcome", text(R.id.player_name));
    }

    /** The camera row turns the camera on, starts it, and turns it off again. */
    @Test
    public void cameraRowTurnsTheCameraOnAndOff() {
        // The camera permission is granted first, so enabling the camera needs no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        start("hw-show", "dev-show");
        // The first tap enables the setting, the second starts the preview, and the third turns
        // off both the setting and the preview.
        clickMenu(R.id.menu_camera);
        assertTrue(settings.isCameraEnabled());
        clickMenu(R.id.menu_camera);
        assertTrue(shows(R.id.camera_preview));
        clickMenu(R.id.menu_camera);
        assertFalse(settings.isCameraEnabled());
        assertFalse(shows(R.id.camera_preview));
    }

    private boolean keepsScreenOn() {
        // The flag is set when the AND of the window flags with FLAG_KEEP_SCREEN_ON is nonzero.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Locking asks first, then turns on the device's lockdown at the backend; unlocking needs no question. */
    @Test
    public void lockMenuLocksTheDeviceAfterConfirming() {
        start("hw-show", "dev-show");
        clickMenu(R.id.menu_lock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(settings.isLocked());
        assertTrue(backend.device("dev-show").getAsJsonObject("feature").get("lockdown").getAsBoolean());
        assertTrue(rowSwitch(R.id.menu_lock).isChecked());
        // Unlocking needs no button press; the tap alone clears the lock.
        clickMenu(R.id.menu_lock);
        assertEquals(false, settings.isLocked());
    }

    private SwitchCompat rowSwitch(int id) {
        // Scans the menu list for the row whose item id equals the menu id and builds that row
        // from the adapter with no view to reuse. It throws AssertionError when no row has the id.
        ListView list = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                View row = list.getAdapter().getView(i, null, list);
                return row.findViewById(R.id.switch_toggle);
            }
        }
        throw new AssertionError();
    }
}
