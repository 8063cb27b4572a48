/*
 * Registers devices through RequestProxy and checks the returned record against what the backend
 * stored. The cases are a new uuid, this device's own uuid with and without a renewed secret, and
 * a uuid held by another hardware id, which makes registration move to a generated uuid. The limit
 * on such moves, the v5 route and pairing are checked too.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.data.UuidCollisionExhaustedException;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceRest;

import identity.UuidGenerator;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class RegistrationTest extends BackendTest {
    /**
     * register returns an untyped Single, so the helper casts and blocks.
     */
    private DeviceRest register(String uuid, boolean renewSecret) {
        return (DeviceRest) remote.requestProxy().register(uuid, renewSecret).blockingGet();
    }

    @Test
    public void newUuidIsRegisteredWithTheSecretSent() {
        setHwid("hw-mine");
        DeviceRest rest = register("uuid-new", false);
        assertEquals("uuid-new", rest.uuid);
        assertEquals(backend.device("uuid-new").get("secret").getAsString(), rest.secret);
        assertEquals("hw-mine", backend.device("uuid-new").get("hwid").getAsString());
    }

    /** This device's own record is accepted by its identity; renewSecret replaces the secret. */
    @Test
    public void ownRecordIsAcceptedAndItsSecretRenewed() {
        setHwid("hw-v1");
        assertEquals("secret-v1", register("dev-v1", false).secret);
        DeviceRest renewed = register("dev-v1", true);
        assertNotEquals("secret-v1", renewed.secret);
        assertEquals(renewed.secret, backend.device("dev-v1").get("secret").getAsString());
    }

    @Test
    public void uuidHeldByAnotherDeviceMovesToANewUuid() {
        setHwid("hw-mine");
        DeviceRest rest = register("held-1", false);
        assertNotEquals("held-1", rest.uuid);
        assertEquals("hw-mine", backend.device(rest.uuid).get("hwid").getAsString());
    }

    @Test
    public void collisionsGiveUpAfterTwoNewUuids() {
        setHwid("hw-mine");
        Iterator<String> held = Arrays.asList("held-2", "held-3").iterator();
        // A subclass replaces the component so that its generator hands out two uuids that are
        // also held. The override works because uuidGenerator() runs when requestProxy() first
        // builds.
        remote = new RemoteComponent(context) {
            @Override
            protected UuidGenerator uuidGenerator() {
                return new UuidGenerator() {
                    @Override
                    public String generate() {
                        return held.next();
                    }
                };
            }
        };
        Throwable error = null;
        try {
            // blockingGet throws a RuntimeException whose cause is the registration error.
            remote.requestProxy().register("held-1", false).blockingGet();
        } catch (RuntimeException e) {
            error = e.getCause();
        }
        assertTrue(error instanceof UuidCollisionExhaustedException);
        // Both generated uuids were used: held-1, then held-2, then held-3 were tried. No third
        // new uuid was asked for, or next() would have thrown.
        assertTrue(!held.hasNext());
    }

    @Test
    public void registerV5() {
        setHwid("hw-5");
        DeviceRest rest = (DeviceRest) remote.requestProxy().registerV5("p", "uuid-v5", "hw-5").blockingGet();
        assertEquals("uuid-v5", rest.uuid);
        assertEquals("hw-5", backend.device("uuid-v5").get("hwid").getAsString());
        // Index 0 is the first request the backend saw, so registerV5 went straight to its route.
        assertEquals("/api/player/registerV5", backend.seen().get(0).path);
    }

    /** autoPair by a provisioned hardware id; pair by code, via the fallback when the primary doesn't know the device. */
    @Test
    public void autoPairAndPair() {
        AutoPairData data = new AutoPairData();
        data.uuid = "dev-v1";
        data.hwid = "hw-auto";
        assertEquals("acct-2", ((DeviceRest) remote.requestProxy().autoPair(data).blockingGet()).accountId);

        setHwid("hw-unknown");
        assertEquals("acct-1", ((DeviceRest) remote.requestProxy().pair("dev-v2", "PAIR42").blockingGet()).accountId);
        // Request 0 was autoPair and request 1 the failed primary pair, so the device was paired
        // by the fallback.
        assertEquals(404, backend.seen().get(1).status);
        assertEquals("acct-1", backend.device("dev-v2").get("accountId").getAsString());

        setHwid("hw-v1");
        remote.requestProxy().pair("dev-v1", "PAIR42").blockingGet();
        // With a known hardware id the primary route answers, so request 3 is the pair route
        // itself.
        assertEquals("/api/player/pair", backend.seen().get(3).path);
        assertEquals("acct-1", backend.device("dev-v1").get("accountId").getAsString());
    }
}
