package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.BackendServer;

import com.melrizo.player.util.ApiConfig;

import java.net.ServerSocket;

import org.junit.Test;

public class SigningAndBaseUrlTest extends BackendTest {
    /** Device calls carry the device keys, getSmallUrl the small-URL keys; every request the JSON header. */
    @Test
    public void callsAreSignedWithTheirKeysAndCarryTheJsonHeader() {
        remote.requestProxy().loadConfig().blockingGet();
        remote.requestProxy().fetchAsset("img-1").blockingGet();
        remote.deviceRemoteService().findBackgroundMusic("bgm-1").blockingGet();
        assertEquals(1, remote.deviceRemoteService().findOptiSoundPlaylist("os-1").blockingGet().size());
        for (BackendServer.Seen seen : backend.seen()) {
            assertEquals(200, seen.status);
            // Only background music paths use the small-URL keys; every other request uses the
            // device keys.
            String key = seen.path.startsWith("/api/background-music") ? "small-url-key" : "device-key";
            assertEquals(key, seen.accessKeyId);
            assertTrue(seen.contentType.startsWith("application/json"));
        }
    }

    /** A call goes to its @Tag base URL, else to the store's default. */
    @Test
    public void requestGoesToItsTagOrTheDefault() throws Exception {
        // A second server; its base URL is passed as the call's tag.
        BackendServer other = BackendServer.start(new ApiConfig(context));
        try {
            remote.deviceRemoteService().findAsset(other.baseUrl(), "img-1").blockingGet();
            remote.deviceRemoteService().findAsset(null, "img-1").blockingGet();
            assertEquals(1, other.seen().size());
            assertEquals(1, backend.seen().size());
        } finally {
            other.stop();
        }
    }

    /** A failing base URL is marked; the current entry moves to the next one, and calls reach it. */
    @Test
    public void failsOverToTheNextBaseUrl() throws Exception {
        String dead;
        // The socket closes at once, so nothing listens on that port and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort();
        }
        context.getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putString("base_urls", dead + "," + backend.baseUrl()).commit();
        BaseUrlStore store = remote.baseUrlStore();
        assertEquals(dead, store.currentEntry().url);
        // The refused connection marks the dead URL, and the current entry moves on to the live
        // one.
        attempt(() -> remote.requestProxy().loadConfig().blockingGet());
        assertEquals(backend.baseUrl(), store.currentEntry().url);
        remote.requestProxy().loadConfig().blockingGet();
        // The failed attempt never reached the backend, so it saw only this call.
        assertEquals(1, backend.seen().size());
        // A 404 marks the live URL failed as well: a new round starts at the dead one, then reaches it again.
        attempt(() -> remote.deviceRemoteService().findAsset(null, "no-such").blockingGet());
        attempt(() -> remote.requestProxy().loadConfig().blockingGet());
        remote.requestProxy().loadConfig().blockingGet();
        assertEquals(3, backend.seen().size());
        // A success under a URL makes that URL the current entry again.
        store.markSuccess(dead + "/api/v5.0/appCfgs/android-dev");
        assertEquals(dead, store.currentEntry().url);
    }

    /** Makes a call that may fail (connection refused, 404). */
    private static void attempt(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException expected) {
            // the failure is what the store marks
        }
    }
}
