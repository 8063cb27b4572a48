/*
 * Drives the main screen with key events, a synthetic edge swipe and back presses, and checks
 * whether the drawer opens, stays locked closed, or lets back finish the activity. Lockdown comes
 * from starting with the locked hardware and device ids, where a password prompt stands between
 * the menu key or swipe and the drawer. Pinning the task through lock-task mode keeps the menu key
 * from opening it.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import core.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the drawer opens and closes by keys, swipe and back, and lockdown or pinning keeps it shut. */
public class DrawerTest extends ScreenTest {
    @Test
    public void keysOpenAndCloseTheDrawer() {
        start("hw-new", null);
        // Each of these four keys opens the drawer. MENU closes it again, while the others are
        // followed by back, so both ways of closing are exercised.
        for (int open : new int[]{KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_BUTTON_SELECT}) {
            key(open);
            assertTrue(drawerOpen());
            if (open == KeyEvent.KEYCODE_MENU) {
                key(KeyEvent.KEYCODE_MENU);
            } else {
                activity.onBackPressed();
            }
            assertFalse(drawerOpen());
        }
        swipe(activity.findViewById(R.id.drawer));
        assertTrue(drawerOpen());
        activity.onBackPressed();
        assertFalse(drawerOpen());
        // With the drawer already shut, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockdownAsksForThePasswordOnKeyAndSwipe() {
        // Starting with the locked ids sets LOCK_MODE_LOCKED_CLOSED, so a swipe cannot open the
        // drawer by itself.
        start("hw-locked", "dev-locked");
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        key(KeyEvent.KEYCODE_MENU);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.lockdown_password)).setText("wrong");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(drawerOpen());
        // A swipe on the locked drawer brings up the password prompt again.
        swipe(drawer);
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.lockdown_password)).setText("4321");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(drawerOpen());
        // Under lockdown the first back closes the drawer, and the second must not finish the
        // activity.
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pinnedAppKeepsTheDrawerShut() {
        start("hw-new", null);
        shadowOf(activity.getSystemService(ActivityManager.class)).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(drawerOpen());
    }

    /** A swipe in from the left edge. */
    private void swipe(DrawerLayout drawer) {
        // All events share one down time, and each move's event time is t plus its x, so the
        // gesture spans 320 ms.
        long t = SystemClock.uptimeMillis();
        // Touch down at x = 2 on the left edge, then 15 moves in steps of 20 up to x = 300.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 100, 0));
        for (int x = 20; x <= 300; x += 20) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 300, 100, 0));
        idle();
    }
}
