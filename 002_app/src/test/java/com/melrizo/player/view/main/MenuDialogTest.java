/*
 * Opens each drawer menu entry by id and checks the dialog it shows and the settings, backend
 * records or view-model values it changes. The open helper taps a row and returns the latest
 * dialog, list finds the ListView inside a dialog, and press taps an AlertDialog button and idles.
 * The device is started with the show ids or, for registration, the new hardware id.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melrizo.player.App;
import com.melrizo.player.vo.DeviceConfig;

import core.R;
import dialogs.AboutDialog;
import dialogs.ConfigDialog;
import dialogs.NtpDialog;
import dialogs.StatsDialog;
import dialogs.SystemInfoDialog;
import dialogs.UpdatePromptDialog;
import dialogs.UpdateProgressDialog;
import repository.PlayerRepository;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: each menu dialog opens from the drawer, acts, and reaches its setting or the view model. */
public class MenuDialogTest extends ScreenTest {
    /**
     * Returns whichever dialog was shown last, so the tapped entry must show one.
     */
    private Dialog open(int menuId) {
        clickMenu(menuId);
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's list, which it shows as its view. */
    private static ListView list(Dialog dialog) {
        // Breadth-first search from the decor view: it takes the front view, queues its children,
        // and stops when the front of the queue is a ListView. A ListView must exist in the tree.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!(views.peek() instanceof ListView)) {
            android.view.View view = views.poll();
            // Only ViewGroups add children; leaf views are simply dropped.
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return (ListView) views.peek();
    }

    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    @Test
    public void informationDialogsOpen() {
        start("hw-show", "dev-show");
        // Each information entry shows its own dialog class.
        assertTrue(open(R.id.menu_about) instanceof AboutDialog);
        assertTrue(open(R.id.menu_system_info) instanceof SystemInfoDialog);
        assertTrue(open(R.id.menu_config) instanceof ConfigDialog);
        assertTrue(open(R.id.menu_stats) instanceof StatsDialog);
        clickMenu(R.id.menu_troubleshoot);
        // Troubleshoot shows a fragment under the tag DialogTag rather than a plain Dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogTag"));
        // The test-crash entry throws out of the click.
        assertThrows(RuntimeException.class, () -> clickMenu(R.id.menu_test_crash));
    }

    /** Clear data registers anew, and later reloads show the new registration; the licence answer shows whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exitClearDataAndLicence() {
        // Native graphics lets the TextView lay out its text, which the height check below needs.
        start("hw-new", null);
        String first = settings.getDeviceId();
        // Confirming clear data yields a new device id that the backend has registered.
        press(open(R.id.menu_clear_data), DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(first, settings.getDeviceId());
        assertNotNull(backend.device(settings.getDeviceId()));
        activity.viewModel.reload();
        idle();
        // After reload, the code row shows the new device's code.
        assertEquals(backend.device(settings.getDeviceId()).get("code").getAsString(), row(R.id.code_row));
        open(R.id.menu_license);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message_text);
        assertEquals("{\"error\":\"licence refused\"}", message.getText().toString());
        // The layout height equals the view height, so the whole response is visible and none of
        // it is cut off.
        assertEquals(message.getLayout().getHeight(), message.getHeight());
        // With no active network, the licence entry shows a plain message instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AlertDialog noNetwork = (AlertDialog) open(R.id.menu_license);
        assertEquals("No network connection", ((TextView) noNetwork.findViewById(android.R.id.message)).getText().toString());
        Dialog exit = open(R.id.menu_exit);
        press(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsDialogsSave() {
        start("hw-show", "dev-show");
        TimePickerDialog picker = (TimePickerDialog) open(R.id.menu_sleep);
        // 7:05 is stored as "7:5", with no zero padding.
        picker.updateTime(7, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("7:5", settings.getSleepTime());
        assertTrue(settings.isSleepMode());
        NtpDialog ntp = (NtpDialog) open(R.id.menu_ntp);
        ntp.findViewById(R.id.ntp_save).performClick();
        // Saving NTP hands the same interval to the view model.
        assertEquals(settings.getNtpCheckInterval(), activity.viewModel.getNtpCheckInterval());
        // Position 1 in the mode list is portrait; it sets the requested orientation and sends
        // "90" to the backend.
        list(open(R.id.menu_mode)).performItemClick(null, 1, 1);
        assertEquals(R.string.mode_portrait, settings.getMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("90", backend.device("dev-show").get("orientation").getAsString());
        ListView zones = list(open(R.id.menu_display));
        // The zone list follows the order of TimeZone.getAvailableIDs, so position 3 picks its
        // fourth id.
        String zone = java.util.TimeZone.getAvailableIDs()[3];
        zones.performItemClick(null, 3, 3);
        assertEquals(zone, settings.getTimeZone());
        Dialog sound = open(R.id.menu_sound);
        // The volume slider starts at 100.
        assertEquals(100, ((SeekBar) sound.findViewById(R.id.sound_volume)).getProgress());
        ((SeekBar) sound.findViewById(R.id.sound_volume)).setProgress(40);
        // The test calls the listener itself with fromUser true, so the change is handled as a
        // user drag.
        shadowOf((SeekBar) sound.findViewById(R.id.sound_volume)).getOnSeekBarChangeListener()
            .onProgressChanged(sound.findViewById(R.id.sound_volume), 40, true);
        assertEquals(40, settings.getVolume());
        assertEquals(40, backend.device("dev-show").getAsJsonObject("info").get("volume").getAsInt());
        // Picking the first route item stores an audio route key.
        list(sound).performItemClick(null, 0, 0);
        assertNotNull(settings.getAudioRouteKey());
        Dialog sync = open(R.id.menu_sync_time);
        ((EditText) sync.findViewById(R.id.sync_host)).setText("10.0.0.7");
        // The host is saved only when its set button is tapped.
        sync.findViewById(R.id.sync_host_set).performClick();
        assertEquals("10.0.0.7", settings.getSyncHost());
        ((Switch) open(R.id.menu_admin).findViewById(R.id.admin_render)).performClick();
        assertEquals(false, settings.isRenderAllowed());
    }

    /** A zone picked in Display stays over reloads; a new zone from the backend replaces it. */
    @Test
    public void pickedTimeZoneStaysUntilTheBackendSendsANewOne() {
        // The backend has a zone before start, so the first load applies it.
        backend.put("dev-show", "timezone", "Asia/Tokyo");
        start("hw-show", "dev-show");
        assertEquals("Asia/Tokyo", settings.getTimeZone());
        String zone = java.util.TimeZone.getAvailableIDs()[3];
        list(open(R.id.menu_display)).performItemClick(null, 3, 3);
        // Runs the main looper for two seconds so work delayed after the pick has run before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(zone, settings.getTimeZone());
        // A different zone from the backend replaces the picked one on reload.
        backend.put("dev-show", "timezone", "Europe/Paris");
        activity.viewModel.reload();
        idle();
        assertEquals("Europe/Paris", settings.getTimeZone());
    }

    /** Sync now sends the device info; send logs shares the saved exit log. */
    @Test
    public void syncNowAndSendLogs() {
        start("hw-show", "dev-show");
        clickMenu(R.id.menu_sync_now);
        // Sync now writes the device info to the backend.
        assertNotNull(backend.device("dev-show").get("info"));
        clickMenu(R.id.menu_send_logs);
        // Send logs starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(App.getInstance()).getNextStartedActivity().getAction());
    }

    /** The backend's app config offers 6.0.0: type 0 asks first, 1 shows the download, any other installs at once. */
    @Test
    public void updateByType() {
        start("hw-show", "dev-show");
        PlayerRepository repository = App.getInstance().repository;
        DeviceConfig config = repository.getDeviceConfig();
        // The backend's config offers 6.0.0 with type 0, so the first confirm shows the prompt.
        assertEquals("6.0.0", config.autoUpdate.version);
        press(open(R.id.menu_update), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdatePromptDialog);
        // The type is changed and saved in the repository before each reopen, so the next confirm
        // reads the new type.
        config.autoUpdate.type = 1;
        repository.saveDeviceConfig(config);
        press(open(R.id.menu_update), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateProgressDialog);
        config.autoUpdate.type = 2;
        repository.saveDeviceConfig(config);
        press(open(R.id.menu_update), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(App.getInstance()).getNextStartedActivity().getAction());
    }
}
