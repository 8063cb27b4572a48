/*
 * Checks the playback rules of three playlist players: the looping ExoPlaylistPlayer, the
 * cross-fading FadingPlaylistPlayer and the clock-synced ScheduledPlaylistPlayer. Each test builds
 * music data from WAV files of known length in the app cache, starts a player and advances the
 * test clock in fixed steps. Between steps it reads the players' private state, such as the
 * current index, the item list, the inner ExoPlayer and the playing flags. The expected values
 * therefore rest on the exact sums of those steps, worked out in the comments below.
 */
package app.audio.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 4: the rules of the three players. */
public class PlayersTest extends AudioTestBase {

    /**
     * Builds music data whose settings differ only by the crossFade flag. The total is the sum of
     * the item durations, so items of 1000 and 2000 ms give the 3000 ms cycle that the sync test
     * relies on.
     */
    private BackgroundMusicData data(boolean crossFade, BackgroundMusicData.MusicItem... items) {
        BackgroundMusicSettings settings = new BackgroundMusicSettings(false, "a", false, true, crossFade, 1000, false);
        long total = 0;
        for (BackgroundMusicData.MusicItem item : items) total += item.duration;
        return new BackgroundMusicData(settings, 1, Arrays.asList(items), total);
    }

    @Test
    public void plainPlayerLoopsTheListAndReshufflesOnWrap() throws Exception {
        // Eight items share one 200 ms file, so every 200 ms of play moves the index on by one.
        File song = wav(new File(app.getCacheDir(), "s.wav"), 200);
        BackgroundMusicData.MusicItem[] items = new BackgroundMusicData.MusicItem[8];
        for (int i = 0; i < items.length; i++) items[i] = new BackgroundMusicData.FileItem(0, song);
        ExoPlaylistPlayer player = new ExoPlaylistPlayer(app, data(false, items));
        player.start();
        // Copies the starting order before any wrap, so it can be compared with the list after
        // playback returns to index 0.
        List<Object> order = new ArrayList<>(field(player, "items"));
        // At 450 ms two 200 ms items have ended, so index 2 is playing.
        advance(450);
        assertEquals(2, (int) field(player, "index"));
        // At 1650 ms all eight items have ended (at 1600 ms), so the list has wrapped and is 50 ms
        // into index 0.
        advance(1200);
        assertEquals(0, (int) field(player, "index"));
        // After the wrap the item list no longer has the starting order.
        assertNotEquals(order, field(player, "items"));
        assertEquals(8, order.size());
    }

    @Test
    public void singleFailingItemIsRetriedAfterFourSeconds() throws Exception {
        // The file is not written yet, so the first load fails; it is created only after the error
        // has been seen.
        File song = new File(app.getCacheDir(), "late.wav");
        ExoPlaylistPlayer player = new ExoPlaylistPlayer(app, data(false, new BackgroundMusicData.FileItem(0, song)));
        player.start();
        advance(100);
        assertNotNull(((ExoPlayer) field(player, "player")).getPlayerError());
        wav(song, 200);
        // At 3900 ms the error still stands, because no retry has happened yet.
        advance(3800);
        assertNotNull(((ExoPlayer) field(player, "player")).getPlayerError());
        // At 4100 ms the retry has opened the file that now exists, which clears the error and
        // reports its 200 ms duration.
        advance(200);
        assertNull(((ExoPlayer) field(player, "player")).getPlayerError());
        assertEquals(200, ((ExoPlayer) field(player, "player")).getDuration());
    }

    /** An item that can't be opened reports one error, so the player skips it alone and plays the next. */
    @Test
    public void failingItemIsSkippedAlone() throws Exception {
        File song = wav(new File(app.getCacheDir(), "s.wav"), 200);
        // The middle item points at a file that is never written, placed between two playable
        // copies.
        BackgroundMusicData data = data(false, new BackgroundMusicData.FileItem(0, song),
                new BackgroundMusicData.FileItem(0, new File(app.getCacheDir(), "gone.wav")), new BackgroundMusicData.FileItem(0, song));
        // The shuffle flag is switched off by reflection before the player reads the data, so
        // index 2 is known to be the third item.
        java.lang.reflect.Field shuffle = BackgroundMusicData.class.getDeclaredField("shuffle");
        shuffle.setAccessible(true);
        shuffle.set(data, false);    // kept in its order, so the item after the failing one is known
        ExoPlaylistPlayer player = new ExoPlaylistPlayer(app, data);
        player.start();
        // By 300 ms the first 200 ms item has ended and the missing one has been skipped, which
        // leaves index 2 playing.
        advance(300);
        assertEquals(2, (int) field(player, "index"));
    }

    @Test
    public void crossFadeRampsVolumeAndStartsTheNextItemAsTheFadeOutBegins() throws Exception {
        // Two 3000 ms items with cross-fading on; the asserts expect fades of about one second in
        // and out.
        File song = wav(new File(app.getCacheDir(), "s.wav"), 3000);
        FadingPlaylistPlayer player = new FadingPlaylistPlayer(app, app.schedulerProvider, data(true,
                new BackgroundMusicData.FileItem(0, song), new BackgroundMusicData.FileItem(0, song)));
        player.start();
        FadingMediaPlayer first = field(player, "currentPlayer");
        // At 550 ms the first player is partway through its fade-in, so its volume lies between
        // 0.3 and 0.7.
        advance(550);
        float volume = ((ExoPlayer) field(first, "player")).getVolume();
        assertTrue(volume > 0.3 && volume < 0.7);
        // At 1550 ms the fade-in is complete and the volume is exactly 1.
        advance(1000);
        assertEquals(1f, ((ExoPlayer) field(first, "player")).getVolume(), 0);
        advance(1000);    // 2.55 s: the first fades out, the second is loaded and waits 1 s
        // Once the fade-out begins the roles swap: the new item becomes currentPlayer, and the
        // fading one is held as nextPlayer.
        FadingMediaPlayer second = field(player, "currentPlayer");
        assertNotEquals(first, second);
        assertSame(first, field(player, "nextPlayer"));
        volume = ((ExoPlayer) field(first, "player")).getVolume();
        assertTrue(volume > 0.3 && volume < 0.7);
        // The second player is loaded but not yet playing during its wait.
        assertFalse(field(second, "playing"));
        advance(600);     // 3.15 s: the first has ended, the second fades in
        assertTrue(field(second, "playing"));
        assertTrue(((ExoPlayer) field(second, "player")).getVolume() < 0.5);
        assertFalse(field(first, "playing"));

        // Paused time must not count toward the second item's fade-out point.
        player.pause();
        advance(2000);    // paused: the second doesn't fade out
        assertSame(second, field(player, "currentPlayer"));
        player.resume();
        advance(2000);    // 2.1 s played: the second fades out, the first loads and waits 1 s
        assertSame(first, field(player, "currentPlayer"));
        player.pause();
        advance(1100);
        player.resume();  // ready and past its delay while paused: it starts now
        assertTrue(field(first, "playing"));

        // A standalone player built with 0 where the test expects no fade checks the path that
        // sets full volume at once.
        FadingMediaPlayer unfaded = new FadingMediaPlayer(app, app.schedulerProvider, 0, player);
        unfaded.load(new BackgroundMusicData.FileItem(0, song).toMediaItem(), false);
        advance(100);     // no fade: full volume at once
        assertEquals(1f, ((ExoPlayer) field(unfaded, "player")).getVolume(), 0);
    }

    @Test
    public void syncPlayPicksItemAndOffsetFromTheAppClock() throws Exception {
        // Items of 1000 and 2000 ms form a 3000 ms cycle that the app clock is mapped onto.
        BackgroundMusicData data = data(false,
                new BackgroundMusicData.FileItem(1000, wav(new File(app.getCacheDir(), "1.wav"), 1000)),
                new BackgroundMusicData.FileItem(2000, wav(new File(app.getCacheDir(), "2.wav"), 2000)));
        app.now = 7 * 3000 + 1400;    // 1.4 s into the cycle: 0.4 s into the second item
        ScheduledPlaylistPlayer player = new ScheduledPlaylistPlayer(app, data);
        player.start();
        advance(50);
        assertEquals(1, (int) field(player, "index"));
        // The inner player was started 400 ms into the second item.
        assertEquals(400L, (long) field(field(player, "player"), "position"));
        // At 1550 ms the second item, which had 1600 ms left, is still playing.
        advance(1500);
        assertEquals(1, (int) field(player, "index"));
        advance(100);     // the item ends after its remaining 1.6 s; the list goes on from the start
        assertEquals(0, (int) field(player, "index"));
    }
}
