package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.BackendServer;

import com.melrizo.player.util.ApiConfig;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.ApiSecure;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SigningAndBaseUrlTest extends BackendTest {
    private static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        if (code == 200 && url.contains(".wav")) {
            byte[] head = new byte[4];
            connection.getInputStream().read(head);
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }
        connection.disconnect();
        return code;
    }

    /** Device calls carry the device keys, getSmallUrl the small-URL keys; every request the JSON header. */
    @Test
    public void callsAreSignedWithTheirKeysAndCarryTheJsonHeader() {
        remote.requestProxy().loadConfig().blockingGet();
        remote.requestProxy().fetchAsset("img-1").blockingGet();
        remote.deviceRemoteService().findBackgroundMusic("bgm-1").blockingGet();
        assertEquals(1, remote.deviceRemoteService().findOptiSoundPlaylist("os-1").blockingGet().size());
        for (BackendServer.Seen seen : backend.seen()) {
            assertEquals(200, seen.status);
            String key = seen.path.startsWith("/api/background-music") ? "small-url-key" : "device-key";
            assertEquals(key, seen.accessKeyId);
            assertTrue(seen.contentType.startsWith("application/json"));
        }
    }

    @Test
    public void wrongOrExpiredSignatureIsRefused() throws Exception {
        ApiConfig keys = new ApiConfig(context);
        Map<String, String> params = new HashMap<>();
        params.put("Name", "/api/v5.0/appCfgs/android");
        ApiSecure secure = SignatureUtil.sign(keys.accessKey, keys.secretKey, params);
        String url = backend.baseUrl() + "/api/v5.0/appCfgs/android-dev?AccessKeyId=device-key&Expires=";
        assertEquals(200, status(url + secure.expires + "&Signature=" + secure.signature));
        assertEquals(401, status(url + secure.expires + "&Signature=" + secure.signature.replace('a', 'b') + "0"));
        long past = System.currentTimeMillis() / 1000 - 1;
        assertEquals(401, status(url + past + "&Signature=" + SignatureUtil.signature(keys.secretKey, params, past)));
    }

    /** Media keys become signed URLs on the media host; the stand-in serves them and its direct URLs. */
    @Test
    public void signedAndDirectMediaUrls() throws Exception {
        String signed = SignatureUtil.signUrl("music/bgm-1/a.wav", false, false, "s3");
        assertTrue(signed.startsWith(backend.baseUrl() + "/media/music/bgm-1/a.wav?Source=s3&"));
        assertEquals(200, status(signed));
        assertEquals(200, status(SignatureUtil.signUrl("music/os-1/t1.wav", true, true, null)));
        assertEquals(401, status(signed.replace("Source=s3", "Source=s4")));
        assertEquals(200, status(backend.baseUrl() + "/files/direct-1.wav"));
    }

    /** A call goes to its @Tag base URL, else to the store's default. */
    @Test
    public void requestGoesToItsTagOrTheDefault() throws Exception {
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
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort();
        }
        context.getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putString("base_urls", dead + "," + backend.baseUrl()).commit();
        BaseUrlStore store = remote.baseUrlStore();
        assertEquals(dead, store.currentEntry().url);
        try {
            remote.requestProxy().loadConfig().blockingGet();
        } catch (RuntimeException expected) {
            // connection refused
        }
        assertEquals(backend.baseUrl(), store.currentEntry().url);
        remote.requestProxy().loadConfig().blockingGet();
        assertEquals(1, backend.seen().size());
        store.markSuccess(dead + "/api/v5.0/appCfgs/android-dev");
        assertEquals(dead, store.currentEntry().url);
    }
}
