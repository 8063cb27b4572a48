package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import dialogs.CountdownDialog;
import dialogs.MessageDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Job 5: on first start a 45-second countdown asks for autoplay; the answer is saved once. */
public class AutoplayTest extends ScreenTest {
    private CountdownDialog prompt() {
        // With the overlay permission the prompt is the countdown dialog and not a message.
        ShadowSettings.setCanDrawOverlays(true);
        start("hw-new", null);
        return (CountdownDialog) ShadowDialog.getLatestDialog();
    }

    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void acceptAndDecline() {
        ((AlertDialog) prompt()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(settings.isAutoplayAsked());
        assertTrue(settings.isAutoplay());
        // Cleared so the next start asks again.
        settings.setAutoplayAsked(false);
        ((AlertDialog) prompt()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(settings.isAutoplayAsked());
        assertFalse(settings.isAutoplay());
        // Once declined, 60 s of ticks don't turn autoplay on.
        tick(60);
        assertFalse(settings.isAutoplay());
    }

    /** The 45th tick shows 0 and counts as accepting; the dialog closes. */
    @Test
    public void countdownReachingZeroAccepts() {
        CountdownDialog dialog = prompt();
        // After 44 ticks the dialog still shows and nothing is saved.
        tick(44);
        assertTrue(dialog.isShowing());
        assertFalse(settings.isAutoplayAsked());
        tick(1);
        assertFalse(dialog.isShowing());
        assertTrue(settings.isAutoplay());
        assertTrue(settings.isAutoplayAsked());
    }

    /** After a boot the player starts when autoplay is on (set from its row), and not when it is off. */
    @Test
    public void bootStartsThePlayerOnlyWithAutoplay() {
        start("hw-new", null);
        Application app = RuntimeEnvironment.getApplication();
        // Autoplay starts off on a new device, so this click turns it on and the later one off.
        clickMenu(core.R.id.menu_autoplay);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With autoplay on, the boot broadcast starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clickMenu(core.R.id.menu_autoplay);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Without the overlay permission only a message tells about autoplay, and the question counts as asked. */
    @Test
    public void withoutPromptOnlyAMessage() {
        start("hw-new", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(settings.isAutoplayAsked());
        assertEquals(false, settings.isAutoplay());
    }
}
