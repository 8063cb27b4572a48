/*
 * Checks that RequestProxy's content fetches return assets and playlists with their referenced
 * objects already filled in, by following ids through the backend's seeded records. It also checks
 * that the plain list and schedule lookups return the seeded items.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ScheduleItem;

import java.util.List;

import org.junit.Test;

public class ContentTest extends BackendTest {
    /** Zones, the kiosk content and trigger rules are fetched and attached, nested. */
    @Test
    public void fetchAssetResolvesNestedContent() {
        // fetchAsset's Single is untyped, so the result is cast. split-1's zones lead to kiosk-1,
        // whose kiosk asset sensor-1 has two trigger rules.
        Assets split = (Assets) remote.requestProxy().fetchAsset("split-1").blockingGet();
        Assets kiosk = split.screenZones.get(0).asset;
        assertEquals("kiosk-1", kiosk._id);
        Assets sensor = kiosk.kioskAsset;
        assertEquals("sensor-1", sensor._id);
        assertEquals("img-1", sensor.triggerRules.get(0).asset._id);
        assertEquals("pl-2", sensor.triggerRules.get(1).playlist._id);
        assertEquals("pl-2", split.screenZones.get(1).playlist._id);
        // The third zone comes back with no asset attached.
        assertNull(split.screenZones.get(2).asset);
    }

    /** A playlist's split-screen and kiosk assets are resolved; trigger rules are not. */
    @Test
    public void fetchPlaylistResolvesSplitAndKiosk() {
        Playlists playlist = (Playlists) remote.requestProxy().fetchPlaylist("pl-1").blockingGet();
        assertEquals("img-1", playlist.assets.get(0).screenZones.get(0).asset._id);
        assertEquals("pl-2", playlist.assets.get(1).kioskPlaylist._id);
        assertNull(playlist.assets.get(2).triggerRules.get(0).asset);
    }

    @Test
    public void fetchAssetListAndScheduleItems() {
        List<?> assets = (List<?>) remote.requestProxy().fetchAssetList("dev-v1", "img-1").blockingGet();
        assertEquals("img-1", ((Assets) assets.get(0))._id);
        // findScheduleItems returns a typed list, and of its two items the second points at
        // playlist pl-2.
        List<ScheduleItem> items = remote.deviceRemoteService().findScheduleItems(null, "sch-1", "2024-05-01").blockingGet();
        assertEquals(2, items.size());
        assertEquals("pl-2", items.get(1).playlistId);
    }
}
