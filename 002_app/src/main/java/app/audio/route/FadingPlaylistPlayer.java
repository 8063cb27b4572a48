/*
 * Plays a playlist with crossfades by alternating two FadingMediaPlayer instances. When the
 * playing one starts its fade-out, the two are swapped and the next item loads on the other with a
 * 1 s start delay, so one track fades out while the next fades in. Errors and normal ends advance
 * at once without that delay. Callbacks from the outgoing player are ignored by comparing it with
 * currentPlayer, and plays of at least 3 s are reported to the monitor.
 */
package app.audio.route;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import schedulers.SchedulerProvider;

public class FadingPlaylistPlayer extends BackgroundMusicPlayer implements FadingMediaPlayer.Listener {
    private final boolean shuffle;
    private final boolean repeat;
    private final List items;
    private final SchedulerProvider scheduler;
    private final long fadeDuration;
    private Random random;
    private int index = 0;
    private FadingMediaPlayer currentPlayer;
    private FadingMediaPlayer nextPlayer;
    private long startTime;

    public FadingPlaylistPlayer(Context context,
                                SchedulerProvider schedulers,
                                BackgroundMusicData backgroundMusic) {
        super(context);
        scheduler = schedulers;
        shuffle = backgroundMusic.shuffle;
        repeat = backgroundMusic.isV2;
        fadeDuration = backgroundMusic.crossFadeDuration;
        items = new ArrayList<>(backgroundMusic.items);
    }

    private void sortItems() {
        SpacedShuffle.shuffle(
                items,
                it -> ((BackgroundMusicData.MusicItem) it).getKey(),
                it -> ((BackgroundMusicData.MusicItem) it).getName()
        );
    }

    private BackgroundMusicData.MusicItem currentItem() {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return (BackgroundMusicData.MusicItem) items.get(index);
    }

    private void reportPlayback(String exitReason) {
        if (monitor == null) {
            return;
        }
        BackgroundMusicData.MusicItem item = currentItem();
        if (item == null) {
            return;
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        if (duration < 3000) {
            return;
        }
        monitor.record(item, startTime, duration, exitReason, item.local ? "offline" : "online");
    }

    /**
     * Swaps the two slots, so the outgoing player keeps fading in nextPlayer while the other one
     * loads the item. First call: both are null and a new player A becomes current. Second: A
     * moves to next and a new B becomes current. From then on A and B alternate, and loading a
     * reused player stops whatever it was still playing.
     */
    private void playItem(BackgroundMusicData.MusicItem item, boolean preBufferLater) {
        FadingMediaPlayer swapTemp = nextPlayer;
        nextPlayer = currentPlayer;
        currentPlayer = swapTemp;
        if (currentPlayer == null) {
            currentPlayer = new FadingMediaPlayer(context, scheduler, fadeDuration, this);
        }
        startTime = System.currentTimeMillis();
        currentPlayer.load(item.toMediaItem(), preBufferLater);
    }

    private void advance(boolean preBufferLater) {
        index += 1;
        BackgroundMusicData.MusicItem nextItem;
        if (index < 0 || index >= items.size()) {
            index = 0;
            if (shuffle) {
                sortItems();
            }
            nextItem = (BackgroundMusicData.MusicItem) items.get(index);
        } else {
            nextItem = (BackgroundMusicData.MusicItem) items.get(index);
        }
        playItem(nextItem, preBufferLater);
    }

    /**
     * Also resets index and random, so both start and stop leave a clean state.
     */
    private void releasePlayers() {
        random = null;
        index = 0;
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
        if (nextPlayer != null) {
            nextPlayer.release();
            nextPlayer = null;
        }
    }

    /**
     * The outgoing player is stopped outright rather than paused, since resume only continues
     * currentPlayer.
     */
    @Override
    public void pause() {
        if (nextPlayer != null) {
            nextPlayer.stop();
        }
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }

    /**
     * Needs at least one item, since it reads the first one.
     */
    @Override
    public void start() {
        releasePlayers();
        if (shuffle) {
            sortItems();
        }
        index = 0;
        startTime = System.currentTimeMillis();
        playItem((BackgroundMusicData.MusicItem) items.get(index), false);
    }

    @Override
    public void resume() {
        if (currentPlayer != null) {
            currentPlayer.resume();
        }
    }

    @Override
    public void stop() {
        reportPlayback("stopped");
        releasePlayers();
    }

    @Override
    public void onStarted(FadingMediaPlayer player) {
        // No-op
    }

    /**
     * The play counts as completed when its fade-out begins, not when the audio ends; the later
     * onCompleted from that player no longer matches currentPlayer and is ignored.
     */
    @Override
    public void onFadeOutStarted(FadingMediaPlayer player) {
        if (player == currentPlayer) {
            reportPlayback("completed");
            advance(true);
        }
    }

    @Override
    public void onError(FadingMediaPlayer player) {
        if (player == currentPlayer) {
            reportPlayback("error");
            advance(false);
        }
    }

    @Override
    public void onCompleted(FadingMediaPlayer player) {
        if (player == currentPlayer) {
            reportPlayback("completed");
            advance(false);
        }
    }

    /**
     * In shuffle mode the item goes to a random slot from 0 to size and index is moved to keep
     * pointing at the playing item; otherwise it is appended.
     */
    @Override
    public void onItemUpdate(BackgroundMusicData.MusicItem item) {
        if (shuffle) {
            if (random == null) {
                random = new Random();
            }
            int itemCount = items.size();
            int insertIndex = random.nextInt(itemCount + 1);
            BackgroundMusicData.MusicItem preserve = currentItem();
            items.add(insertIndex, item);
            if (preserve != null) {
                int newIndex = items.indexOf(preserve);
                if (newIndex >= 0) {
                    index = newIndex;
                }
            }
        } else {
            items.add(item);
        }
    }
}
