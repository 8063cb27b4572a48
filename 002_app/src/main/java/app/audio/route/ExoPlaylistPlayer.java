/*
 * Plays a list of music items one at a time through a single ExoPlayer, with no fading between
 * tracks. start loads the first item, each STATE_ENDED callback moves to the next one, and the
 * list wraps to the top, reshuffling through SpacedShuffle when shuffle is set. Errors skip ahead,
 * or with a one-item list wait 4 s and replay it. Each finished, failed or stopped track of at
 * least 3 s is reported to the inherited monitor, timed from the startTime stamped whenever an
 * item is loaded. The ExoPlayer is built lazily on first play and freed only by stop.
 */
package app.audio.route;

import android.content.Context;

import com.google.android.exoplayer2.I0;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.J0;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.b0;
import com.google.android.exoplayer2.y0;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.melrizo.player.App;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import schedulers.SchedulerProvider;

import t2.G;

import x1.P;

/**
 * Single ExoPlayer playlist player with no crossfade. Events from the player arrive through the
 * Player.Listener callbacks.
 */
public class ExoPlaylistPlayer extends BackgroundMusicPlayer implements Player.Listener {
    private final boolean shuffle;
    private final boolean repeat;
    /**
     * A copy of the input items, so shuffling and onItemUpdate insertions do not alter the
     * caller's list; elements are cast to BackgroundMusicData.MusicItem wherever they are read.
     */
    private final List items;
    private final SchedulerProvider scheduler = App.getInstance().schedulerProvider;
    private Random random;
    /**
     * Position of the playing item in items; currentItem() returns null when it is out of range.
     */
    private int index = 0;
    private ExoPlayer player;
    /**
     * Pending 4 s retry for a one-item list; null when none is scheduled.
     */
    private Disposable startTimer;
    private long startTime;

    public ExoPlaylistPlayer(Context context, BackgroundMusicData backgroundMusic) {
        super(context);
        shuffle = backgroundMusic.shuffle;
        repeat = backgroundMusic.isV2;
        items = new ArrayList(backgroundMusic.items);
    }

    private void releaseTimer() {
        if (startTimer != null) {
            startTimer.dispose();
            startTimer = null;
        }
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

    /**
     * Plays shorter than 3000 ms are not recorded: an item loaded at 10000 and left at 12500 gives
     * 2500 and is dropped. The last argument is "offline" for local items and "online" otherwise.
     */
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
     * The null check drops a retry that fires after stop released the player. With one item,
     * advance wraps index back to 0 and reloads that same item.
     */
    private void onRetryTimeout(Long tick) {
        if (player != null) {
            advance("error");
        }
    }

    /**
     * The player is created with this instance as its listener, and startTime is reset on every
     * load, so reported durations include buffering time.
     */
    private void playMedia(MediaItem mediaItem) {
        if (player == null) {
            player = BackgroundMusicPlayer.createExoPlayer(context, this);
        }
        startTime = System.currentTimeMillis();
        player.setMediaItem(mediaItem);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    /**
     * Disposing the old timer first keeps at most one retry pending.
     */
    private void scheduleRetry() {
        if (startTimer != null) {
            startTimer.dispose();
        }
        startTimer = Single
            .timer(4, TimeUnit.SECONDS)
            .observeOn(scheduler.mainThread())
            .subscribe(tick -> onRetryTimeout(tick));
    }

    /**
     * Reporting has to come before the index moves, because reportPlayback reads the item at the
     * current index. Example with three items: index 2 becomes 3, wraps to 0, the list is
     * reshuffled if shuffle is set, and the new first item plays.
     */
    private void advance(String exitReason) {
        reportPlayback(exitReason);
        index += 1;
        MediaItem nextMediaItem;
        if (index < 0 || index >= items.size()) {
            index = 0;
            if (shuffle) {
                sortItems();
            }
            nextMediaItem = ((BackgroundMusicData.MusicItem) items.get(0)).toMediaItem();
        } else {
            nextMediaItem = ((BackgroundMusicData.MusicItem) items.get(index)).toMediaItem();
        }
        playMedia(nextMediaItem);
    }

    /**
     * Only playWhenReady is cleared, so the player keeps its item and position for resume; a
     * pending retry is cancelled.
     */
    @Override
    public void pause() {
        releaseTimer();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Needs at least one item, since it reads items.get(0). Items are shuffled here only when
     * shuffle is set and repeat is not; with repeat, the current order is kept until the first
     * wrap.
     */
    @Override
    public void start() {
        releaseTimer();
        if (shuffle && !repeat) {
            sortItems();
        }
        index = 0;
        playMedia(((BackgroundMusicData.MusicItem) items.get(0)).toMediaItem());
    }

    /**
     * Does nothing before start or after stop, while player is null.
     */
    @Override
    public void resume() {
        if (player == null) {
            return;
        }
        // With a player error, the current item is reloaded instead
        // of just unpausing.
        if (player.getPlayerError() == null) {
            player.setPlayWhenReady(true);
        } else {
            BackgroundMusicData.MusicItem item = currentItem();
            if (item != null) {
                playMedia(item.toMediaItem());
            }
        }
    }

    /**
     * The play is reported before index is reset, so the item being played is the one recorded.
     * Removing the listener before release keeps late callbacks from reaching this instance.
     */
    @Override
    public void stop() {
        reportPlayback("stopped");
        random = null;
        index = 0;
        releaseTimer();
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * This and each method below only pass this instance and their arguments to a static method of
     * P; none of them reads or changes the playlist state.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        P.k(this, mediaItem, reason);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The null check ignores callbacks arriving after stop.
        if (player == null) {
            return;
        }
        // 4: playback ended
        if (playbackState == Player.STATE_ENDED) {
            advance("completed");
        }
    }

    /**
     * With one item, skipping would just reload it at once, so the error is reported and the item
     * is retried after 4 s instead.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (player == null) {
            return;
        }
        if (items.size() == 1) {
            reportPlayback("error");
            scheduleRetry();
        } else {
            advance("error");
        }
    }

    /**
     * In shuffle mode the new item goes to a random slot from 0 to size inclusive, so it may also
     * be appended; the playing item is then looked up again so index still points at it. Example:
     * items A, B, C with B playing at 1 and an insert at 0 give X, A, B, C and index 2. Without
     * shuffle the item is appended and index is unchanged.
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

    public /* synthetic */ void A(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        P.v(this, oldPosition, newPosition, reason);
    }

    public /* synthetic */ void B(int value) {
        P.q(this, value);
    }

    public /* synthetic */ void B1(boolean flag) {
        P.i(this, flag);
    }

    public /* synthetic */ void E(boolean flag) {
        P.j(this, flag);
    }

    public /* synthetic */ void G(int value) {
        P.u(this, value);
    }

    public /* synthetic */ void G0(int volume, boolean muted) {
        P.f(this, volume, muted);
    }

    public /* synthetic */ void H0(G parameters) {
        P.D(this, parameters);
    }

    public /* synthetic */ void I0(boolean flag, int value) {
        P.t(this, flag, value);
    }

    public /* synthetic */ void N0(AudioAttributes attributes) {
        P.a(this, attributes);
    }

    public /* synthetic */ void P(J0 tracks) {
        P.E(this, tracks);
    }

    public /* synthetic */ void Q(boolean flag) {
        P.h(this, flag);
    }

    public /* synthetic */ void R() {
        P.y(this);
    }

    public /* synthetic */ void T(Player.Commands commands) {
        P.b(this, commands);
    }

    public /* synthetic */ void T0(int value) {
        P.x(this, value);
    }

    public /* synthetic */ void Z(I0 timeline, int reason) {
        P.C(this, timeline, reason);
    }

    public /* synthetic */ void a0(float volume) {
        P.G(this, volume);
    }

    public /* synthetic */ void b(boolean flag) {
        P.A(this, flag);
    }

    public /* synthetic */ void b1() {
        P.w(this);
    }

    public /* synthetic */ void g(P1.a_2 metadata) {
        P.m(this, metadata);
    }

    public /* synthetic */ void k0(com.google.android.exoplayer2.j deviceInfo) {
        P.e(this, deviceInfo);
    }

    public /* synthetic */ void m0(b0 mediaMetadata) {
        P.l(this, mediaMetadata);
    }

    public /* synthetic */ void n(j2.f cues) {
        P.c(this, cues);
    }

    public /* synthetic */ void n0(boolean flag) {
        P.z(this, flag);
    }

    public /* synthetic */ void q(List list) {
        P.d(this, list);
    }

    public /* synthetic */ void s(x2.E videoSize) {
        P.F(this, videoSize);
    }

    public /* synthetic */ void s1(boolean flag, int value) {
        P.n(this, flag, value);
    }

    public /* synthetic */ void t0(Player source, Player.Events events) {
        P.g(this, source, events);
    }

    public /* synthetic */ void w(y0 playbackParameters) {
        P.o(this, playbackParameters);
    }

    public /* synthetic */ void w1(int width, int height) {
        P.B(this, width, height);
    }

    public /* synthetic */ void z1(PlaybackException playbackException) {
        P.s(this, playbackException);
    }
}
