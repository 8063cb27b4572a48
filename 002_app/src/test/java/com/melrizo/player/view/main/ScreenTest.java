package com.melrizo.player.view.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrizo.player.App;

import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in and the main screen as the launcher does. Network work runs at once,
 * timers run on {@link #clock}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected final TestScheduler clock = new TestScheduler();
    protected BackendServer backend;
    protected AppPreferences settings;
    protected MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        // Network calls run on the calling thread, so each request has finished when the call that
        // made it returns. These handlers must be in place before the activity subscribes.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Intervals and delays wait until the test moves clock on with advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // startFor writes this backend's URL into the "player" preferences, so it has to run
        // before the activity reads them.
        backend = BackendServer.startFor(RuntimeEnvironment.getApplication());
        settings = App.getInstance().preferences;
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Without the reset, these scheduler handlers would carry over into the next test.
        RxJavaPlugins.reset();
    }

    /** Starts the screen as the device of data.json with this hardware id and uuid; null: a new device. */
    protected MainActivity start(String hwid, String uuid) {
        // The app sends this id as the hardware id; BackendServer's player routes look the device
        // up by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, hwid);
        settings.setDeviceId(uuid);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting the content view counts as a content change: a reload follows after 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void key(int keyCode) {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    /** Runs the drawer's animation to its end (as frames drawn would), then tells whether it is open. */
    protected boolean drawerOpen() {
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(core.R.id.drawer);
        // 60 steps of 17 ms come to about 1 s of frames. computeScroll moves the drawer on, since
        // nothing draws frames here.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(androidx.core.view.GravityCompat.START);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The value of an idle-screen row. */
    protected String row(int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(core.R.id.value)).getText().toString();
    }

    protected boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the drawer's row with this id, as a tap or select does. */
    protected View clickMenu(int id) {
        ListView list = activity.findViewById(core.R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                // Builds a fresh row from the adapter rather than the one on screen; callers get
                // that row back.
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, id);
                idle();
                return row;
            }
        }
        // Fails the test when no row in the drawer has this id.
        throw new AssertionError("no menu row " + id);
    }
}
