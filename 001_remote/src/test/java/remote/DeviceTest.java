/*
 * Exercises device calls through RequestProxy and DeviceRemoteService against the backend, then
 * checks both the responses and what the backend stored or logged. The hardware id set through
 * setHwid decides whether the primary routes recognise the device. With an unknown one, calls move
 * to the uuid routes after a 404. lastPath reads the most recent request the backend recorded, so
 * each route check must come right after its call.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.util.List;

import org.junit.Test;

public class DeviceTest extends BackendTest {
    /**
     * With no request recorded, size() - 1 is -1 and get throws.
     */
    private String lastPath() {
        List<backend.BackendServer.Seen> seen = backend.seen();
        return seen.get(seen.size() - 1).path;
    }

    /** The primary path names the device by its hardware id; an unknown one fails over to the uuid routes. */
    @Test
    public void getDeviceAndHeartBeatPrimaryThenFallback() {
        RequestProxy proxy = remote.requestProxy();
        setHwid("hw-v1");
        // With hw-v1 set, the device is found by its hardware id, so the uuid argument is not
        // used.
        assertEquals("dev-v1", ((DeviceRest) proxy.getDevice("ignored").blockingGet()).uuid);
        proxy.sendHeartBeat("ignored", true).blockingGet();
        assertTrue(backend.device("dev-v1").getAsJsonObject("heartBeat").get("fetchAppInfo").getAsBoolean());

        setHwid("hw-unknown");
        // hw-unknown is not on the backend, so the primary lookup fails and the uuid route returns
        // dev-v2.
        assertEquals("dev-v2", ((DeviceRest) proxy.getDevice("dev-v2").blockingGet()).uuid);
        assertTrue(lastPath().startsWith("/api/v5.0/getDeviceByUUID/dev-v2/"));
        HeartBeatRes beat = (HeartBeatRes) proxy.sendHeartBeat("dev-v2", false).blockingGet();
        assertEquals("Y", beat.hdmiActive);
        assertEquals(beat.lastHeartBeat, backend.device("dev-v2").getAsJsonObject("heartBeat").get("lastHeartBeat").getAsString());
        // The request before the fallback heartbeat, the primary one, was answered with 404.
        assertEquals(404, backend.seen().get(backend.seen().size() - 2).status);
    }

    @Test
    public void loadConfigTakesTheFlavourPathAndPlayerInfoAndState() {
        assertEquals(1, ((List<?>) remote.requestProxy().loadConfig().blockingGet()).size());
        // The config route carries the build flavour in its last segment.
        assertEquals("/api/v5.0/appCfgs/android-dev", lastPath());
        assertEquals("dev-v1", ((DeviceRest) remote.requestProxy().loadPlayerInfo("dev-v1").blockingGet()).uuid);
        assertEquals("dev-v2", ((DeviceRest) remote.requestProxy().loadPlayerState("dev-v2").blockingGet()).uuid);
    }

    @Test
    public void deviceInfoReachesTheBackend() {
        setHwid("hw-v1");
        RequestProxy proxy = remote.requestProxy();
        proxy.syncDeviceInfo("dev-v1", true).blockingGet();
        JsonObject info = backend.device("dev-v1").getAsJsonObject("info");
        assertEquals("5.19.37", info.get("localAppVersion").getAsString());
        assertEquals("android", info.get("typeBuild").getAsString());
        assertTrue(info.get("isVolumeFixed").getAsBoolean());
        assertTrue(info.get("isPowerDisable").getAsBoolean());
        assertTrue(info.has("timezone") && info.has("deviceTime") && info.has("totalMem"));
        // Only the named fields are checked, and serialNo must not be sent at all.
        assertFalse(info.has("serialNo"));

        // updateVolume and updateIntervals take different routes, yet both land in the same info
        // record, which is read again below.
        proxy.updateVolume("dev-v1", 30).blockingGet();
        assertEquals("/api/player/updateDeviceInfo", lastPath());
        proxy.updateIntervals("dev-v1", 60, 30).blockingGet();
        assertEquals("/api/v5.0/updateDeviceInfo/dev-v1", lastPath());
        info = backend.device("dev-v1").getAsJsonObject("info");
        assertEquals(30, info.get("volume").getAsInt());
        assertEquals(60, info.get("pollingInterval").getAsInt());
    }

    @Test
    public void featureProvisioningEsperRotationAndUnpair() {
        // With an unknown hardware id, these updates still reach dev-v1, named by its uuid.
        setHwid("hw-unknown");
        UpdateDeviceFeature feature = new UpdateDeviceFeature();
        feature.lockdown = true;
        remote.requestProxy().updateDeviceFeature("dev-v1", feature).blockingGet();
        ProvisioningCfg cfg = new ProvisioningCfg();
        cfg.id = "cfg-1";
        remote.requestProxy().updateProvisioningCfg("dev-v1", cfg).blockingGet();
        EsperInfo esper = new EsperInfo();
        esper.esperDeviceId = "esper-7";
        assertEquals("esper-7", ((EsperDeviceRes) remote.requestProxy().updateEsperInfo("dev-v1", esper).blockingGet()).esperDeviceId);
        remote.deviceRemoteService().rotateScreen(null, "dev-v1", "portrait").blockingGet();
        JsonObject device = backend.device("dev-v1");
        assertTrue(device.getAsJsonObject("feature").get("lockdown").getAsBoolean());
        // backgroundMusic was not set on the sent feature and is still true afterwards.
        assertTrue(device.getAsJsonObject("feature").get("backgroundMusic").getAsBoolean());
        assertEquals("cfg-1", device.get("provisioningCfg").getAsString());
        assertEquals("esper-7", device.getAsJsonObject("esper").get("esperDeviceId").getAsString());
        assertEquals("portrait", device.get("orientation").getAsString());

        // Pairing first gives the record an account, so the unpair check below has something to
        // remove.
        remote.requestProxy().pair("dev-v1", "PAIR42").blockingGet();
        remote.deviceRemoteService().unpairDevice(null, "dev-v1").blockingGet();
        assertFalse(backend.device("dev-v1").has("accountId"));
    }
}
