/*
 * Checks three rules. SpacedShuffle leaves no run of equal keys that a later item could break,
 * BackgroundMusicConverter drops explicit tracks unless they are allowed, and AssetPoller loads at
 * once, then on its interval, and retries a failed load after the shorter interval. Inputs are
 * built by hand; the poller test advances the shared test clock and records each load and update.
 */
package app.audio.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melrizo.player.util.AssetPoller;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.OptiSoundV2Playlist;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the music jobs rest on. */
public class RulesTest extends AudioTestBase {

    /** A run of `limit` equal keys is broken wherever a later item can break it: only at the end. */
    private static void assertSpaced(int groups, int limit, boolean first) {
        // Fifty rounds, because the shuffle is random and one pass could succeed by chance.
        for (int round = 0; round < 50; round++) {
            List<String> list = new ArrayList<>();
            // Each key appears limit times: for example, 10 groups by 3 gives 30 items, k0 to k9
            // three times each.
            for (int i = 0; i < groups * limit; i++) list.add("k" + i % groups);
            // One extractor returns the string and the other returns null, so a call tests the
            // first key or the second key alone.
            SpacedShuffle.shuffle(list, it -> first ? (String) it : null, it -> first ? null : (String) it);
            // Each window of limit items is checked, except the one ending on the last item,
            // because a run at the very end has no later item to break it.
            for (int i = limit - 1; i < list.size() - 1; i++)
                assertFalse(list.toString(), list.subList(i - limit + 1, i + 1).stream().distinct().count() == 1);
        }
    }

    @Test
    public void spacedShuffleBreaksRunsOfThreeOnTheFirstKeyAndFourOnTheSecond() {
        // Runs of 3 are checked on the first key and runs of 4 on the second.
        assertSpaced(10, 3, true);
        assertSpaced(8, 4, false);
    }

    @Test
    public void v2ConversionDropsExplicitTracksUnlessAllowed() {
        OptiSoundV2Playlist playlist = new OptiSoundV2Playlist();
        playlist.assets = new ArrayList<>();
        // One track each for explicit true, false and null.
        for (Boolean explicit : Arrays.asList(true, false, null)) {
            OptiSoundV2Playlist.PlaylistAsset track = new OptiSoundV2Playlist.PlaylistAsset();
            track.meta = new OptiSoundV2Playlist.Meta();
            track.meta.explicit = explicit;
            // The path carries each track's flag, so the kept track can be identified.
            track.AWSS3ID = "media/" + explicit;
            track.duration = 2000;
            playlist.assets.add(track);
        }
        // With explicit tracks not allowed, true is dropped and false and null are kept; false
        // comes first because it was added first.
        BackgroundMusicAsset clean = BackgroundMusicConverter.toBackgroundMusic(playlist, false);
        assertEquals(2, clean.songs.size());
        assertEquals("media/false", clean.songs.get(0).path);
        assertEquals(2000, clean.songs.get(0).metadata.length, 0);
        // With explicit tracks allowed, all three are kept.
        assertEquals(3, BackgroundMusicConverter.toBackgroundMusic(playlist, true).songs.size());
    }

    @Test
    public void pollerLoadsAtOnceThenEveryIntervalAndRetriesAFailedLoadAfterTheEnsureInterval() {
        List<String> loads = new ArrayList<>();
        List<Object> updates = new ArrayList<>();
        AssetPoller poller = new AssetPoller() {
            @Override
            protected Single loadAssetStream(String assetId) {
                loads.add(assetId);
                // Only the second call fails. The others return the call count, so the updates
                // show which loads succeeded.
                return loads.size() == 2 ? Single.error(new Exception("offline")) : Single.just(loads.size());
            }

            @Override
            protected void onAssetUpdated(Object asset) {
                updates.add(asset);
            }
        };
        // Per the test name, 10 s is the regular interval and 3 s is the retry interval after a
        // failure.
        poller.startPolling(new AssetPoller.PollRequest(10_000, 3_000, "id"));
        advance(0);
        assertEquals(Arrays.asList(1), updates);
        // At 10 s the second load fails, and no update is recorded.
        advance(10_000);    // the second load fails
        assertEquals(2, loads.size());
        // At 12.9 s there is no retry yet; at 13 s, 3 s after the failure, the third load
        // succeeds.
        advance(2_900);
        assertEquals(2, loads.size());
        advance(100);
        assertEquals(Arrays.asList(1, 3), updates);
        // The next regular load comes 10 s after the successful retry and produces update 4.
        advance(10_000);
        assertEquals(Arrays.asList(1, 3, 4), updates);
        // After stopping, 20 more seconds bring no further loads.
        poller.stopPolling();
        advance(20_000);
        assertEquals(4, loads.size());
        assertFalse(poller.isPolling());
    }
}
