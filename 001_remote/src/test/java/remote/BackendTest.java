package remote;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the backend stand-in, points the settings at it, and wires the remote layer as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class BackendTest {
    protected Context context;
    protected BackendServer backend;
    protected RemoteComponent remote;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = BackendServer.startFor(context);
        // Built after startFor, so the component is wired against the settings the backend has
        // just written.
        remote = new RemoteComponent(context);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Makes this device the one with the given hardware id. */
    protected void setHwid(String hwid) {
        // Robolectric lets a test write Settings.Secure, which a real app cannot do.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, hwid);
    }
}
