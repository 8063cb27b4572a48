/*
 * Checks what MainActivity shows for the devices in the backend's data: a new device's pairing
 * code on the idle screen, content for an assigned device, the inactive-account and power-save
 * fragments, and the activity's dialog, notice, banner and input calls. Each test begins with
 * start(hwid, uuid), which sets ANDROID_ID and the stored device id before the activity is built.
 * Results are read from views, from the fragment in player_container and from the backend's device
 * records.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.vo.AppConfig;

import core.R;
import dialogs.InputDialog;
import dialogs.MessageDialog;
import screen.PowerSaveFragment;

import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: what the screen shows from the backend's device, and the view model's calls on it. */
public class StartTest extends ScreenTest {
    /**
     * The fragment currently in player_container, or null if none is there.
     */
    private Fragment player() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.player_container);
    }

    @Test
    public void newDeviceShowsIdleScreenWithPairingCode() {
        // With no uuid given, the app ends up with a device id of its own; reading that id back
        // finds the record the backend created, and that record's code must appear in the code
        // row.
        start("hw-new", null);
        String uuid = settings.getDeviceId();
        assertEquals(backend.device(uuid).get("code").getAsString(), row(R.id.code_row));
        assertTrue(shows(R.id.idle_screen));
        assertFalse(shows(R.id.error_view));
        assertTrue(text(R.id.title_text).contains("mobile app"));
        assertTrue(shows(R.id.clock));
        assertEquals("Version 5.19.37", text(R.id.header_version));
    }

    @Test
    public void assignedContentPlays() {
        start("hw-show", "dev-show");
        assertTrue(shows(R.id.player_container));
        assertTrue(player() instanceof PlayerFragment);
        assertEquals("Welcome", text(R.id.player_name));
        assertEquals("Powered by MelriZo", text(R.id.powered_by));
        assertEquals("Version 5.19.37 (dev-show)", text(R.id.header_version));
        // applyAppConfig is called directly rather than through a backend reply; the colour
        // #ff0000 must show as opaque red, 0xffff0000, on the background of the image's parent.
        AppConfig config = new AppConfig();
        config.backgroundColor = "#ff0000";
        activity.applyAppConfig(config);
        assertEquals(0xffff0000, ((ColorDrawable) ((android.view.View) activity.findViewById(R.id.player_image).getParent()).getBackground()).getColor());
        // A right key followed by a fragment reset must leave the same Welcome content showing.
        activity.handleKeyCode(android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        activity.resetFragment();
        assertEquals("Welcome", text(R.id.player_name));
    }

    @Test
    public void inactiveAccountAndPowerSaveShowTheirScreens() {
        start("hw-inactive", "dev-inactive");
        assertTrue(player() instanceof InactiveAccountFragment);
        // A second start builds a new activity and overwrites the activity field, so player() then
        // reads the sleeping device's screen.
        start("hw-sleep", "dev-sleep");
        assertTrue(player() instanceof PowerSaveFragment);
    }

    /** Power save dims the screen for its whole period, then the device's content plays. */
    @Test
    public void powerSaveDimsForItsPeriodThenContentPlays() throws Exception {
        // A start in the past and an end 5 s ahead put dev-show inside its power-save window when
        // it starts.
        backend.put("dev-show", "powerSaveFrom", "2000-01-01T00:00:00Z");
        Instant until = Instant.now().plusSeconds(5);
        backend.put("dev-show", "powerSaveUntil", until.toString());
        start("hw-show", "dev-show");
        assertTrue(player() instanceof PowerSaveFragment);
        // Brightness is read after a reload and an idle; 0f is the lowest value a window's
        // screenBrightness can take.
        activity.viewModel.reload();
        idle();
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0);
        // The window's end is a wall-clock Instant, which neither the looper nor the TestScheduler
        // moves forward, so the test sleeps in real time until 100 ms past it; up to 5 s of looper
        // time then lets the switch to content run.
        Thread.sleep(Math.max(0, until.toEpochMilli() - System.currentTimeMillis() + 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player() instanceof PlayerFragment);
    }

    /** A screen without a pairing code is asked for one until it is paired, not after. */
    @Test
    public void screenWithoutCodeIsAskedUntilPaired() {
        start("hw-new", null);
        // put with null stores a JSON null in the code field, so the next reload sees a device
        // without a pairing code, which must open the input dialog.
        backend.put(settings.getDeviceId(), "code", null);
        activity.viewModel.reload();
        idle();
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_text)).setText("PAIR42");
        // Submitting PAIR42 pairs the device; the second reload must open no new dialog, so the
        // latest dialog is still this same instance.
        input.findViewById(R.id.input_submit).performClick();
        idle();
        activity.viewModel.reload();
        idle();
        assertSame(input, ShadowDialog.getLatestDialog());
    }

    @Test
    public void messagesNoticesBannersAndInput() {
        start("hw-new", null);
        // A second exit message must reuse the dialog that is already open and replace its text,
        // not stack a new dialog.
        activity.showExitMessage("first", true);
        MessageDialog exit = (MessageDialog) ShadowDialog.getLatestDialog();
        activity.showExitMessage("second", false);
        assertSame(exit, ShadowDialog.getLatestDialog());
        assertEquals("second", ((TextView) exit.findViewById(R.id.message_text)).getText().toString());
        activity.dismissMessage();
        assertFalse(exit.isShowing());
        activity.showMessage("hello");
        assertEquals("hello", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
        // The notice wraps the version in a sentence, and hideNotice must hide the banner view,
        // not just clear its text.
        activity.showNotice("6.0.0");
        assertEquals("Version 6.0.0 is available", text(R.id.idle_banner));
        activity.hideNotice();
        assertFalse(shows(R.id.idle_banner));
        activity.showBanner("Camera off", "#b00020", "top");
        assertEquals("Camera off", text(R.id.player_banner));
        activity.showInputDialog("Enter the code");
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_text)).setText("PAIR42");
        // Submitting the code pairs through the backend, which must then record acct-1 as this
        // device's account.
        input.findViewById(R.id.input_submit).performClick();
        idle();
        assertEquals("acct-1", backend.device(settings.getDeviceId()).get("accountId").getAsString());
    }
}
