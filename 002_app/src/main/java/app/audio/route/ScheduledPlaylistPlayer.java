/*
 * Plays items as a fixed timetable that repeats every cycleLength, so which item plays and from
 * where is derived from App's current time rather than from where playback stopped. start, resume
 * and errors with more than one item all re-sync through playScheduledItem, while a normal end
 * just moves to the next item from its beginning. One ExoPlayer, created lazily with this instance
 * as listener, is reused until stop. items refers to the list held by the input data, and
 * onItemUpdate leaves it unchanged.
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

import java.util.List;
import java.util.concurrent.TimeUnit;

import schedulers.SchedulerProvider;

import t2.G;

import x1.P;

public class ScheduledPlaylistPlayer extends BackgroundMusicPlayer implements Player.Listener {
    /**
     * Period of the repeating schedule; must be nonzero, since the clock is reduced modulo it.
     */
    private final long cycleLength;
    private final List items;
    private final SchedulerProvider scheduler = App.getInstance().schedulerProvider;
    private int index = 0;
    private ExoPlayer player;
    private Disposable timer;

    public ScheduledPlaylistPlayer(Context context, BackgroundMusicData backgroundMusic) {
        super(context);
        cycleLength = backgroundMusic.totalDuration;
        items = backgroundMusic.items;
    }

    private void releaseTimer() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    /**
     * The null check drops a retry that fires after stop. The retry re-syncs to the clock instead
     * of resuming where the failed play stood.
     */
    private void onRetryTimeout(Long tick) {
        if (player != null) {
            playScheduledItem();
        }
    }

    /**
     * startOffset becomes ExoPlayer's start position in milliseconds, so item durations and the
     * clock must be in milliseconds too.
     */
    private void playMedia(MediaItem mediaItem, long startOffset) {
        if (player == null) {
            player = BackgroundMusicPlayer.createExoPlayer(context, this);
        }
        player.setMediaItem(mediaItem, startOffset);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    // Picks the item and offset that match the current position in the repeating schedule
    private void playScheduledItem() {
        long interval = App.getInstance().getCurrentTime();
        // Example: durations 60000, 90000 and 30000 with cycleLength 180000 and a clock of 1000000
        // give cursor 100000; the first item ends at 60000, so the loop picks the second one with
        // offset 40000.
        long cursor = interval % cycleLength;
        int picked = 0;
        long offset = 0L;
        long accumulatedDuration = 0L;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            long itemDuration = ((BackgroundMusicData.MusicItem) items.get(i)).duration;
            long delta = cursor - accumulatedDuration;
            if (delta < 0) {
                delta = 0;
            }
            if (delta < itemDuration) {
                picked = i;
                offset = delta;
                break;
            }
            accumulatedDuration += itemDuration;
        }
        // If cursor lies past the sum of all durations, the loop finishes without a match and item
        // 0 plays from its start.
        index = picked;
        playMedia(((BackgroundMusicData.MusicItem) items.get(picked)).toMediaItem(), offset);
    }

    private void scheduleRetry() {
        if (timer != null) {
            timer.dispose();
        }
        timer = Single
            .timer(4, TimeUnit.SECONDS)
            .observeOn(scheduler.mainThread())
            .subscribe(tick -> onRetryTimeout(tick));
    }

    /**
     * A natural end does not consult the clock: the next item in list order starts at 0, wrapping
     * after the last.
     */
    private void advance() {
        index += 1;
        MediaItem nextMediaItem;
        if (index < 0 || index >= items.size()) {
            index = 0;
            nextMediaItem = ((BackgroundMusicData.MusicItem) items.get(0)).toMediaItem();
        } else {
            nextMediaItem = ((BackgroundMusicData.MusicItem) items.get(index)).toMediaItem();
        }
        playMedia(nextMediaItem, 0);
    }

    /**
     * Cancels a pending retry; the player keeps its item until resume.
     */
    @Override
    public void pause() {
        releaseTimer();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void start() {
        releaseTimer();
        playScheduledItem();
    }

    /**
     * Resume does not unpause; it reloads whatever the clock points to, so time spent paused is
     * skipped. Nothing happens before start or after stop.
     */
    @Override
    public void resume() {
        if (player != null) {
            playScheduledItem();
        }
    }

    /**
     * No play is reported here. Removing the listener before release keeps late callbacks from
     * reaching this instance.
     */
    @Override
    public void stop() {
        index = 0;
        releaseTimer();
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (player == null) {
            return;
        }
        // 4: playback ended
        if (playbackState == Player.STATE_ENDED) {
            advance();
        }
    }

    /**
     * With one item the retry waits 4 s; with more, the item is chosen again from the clock right
     * away rather than by skipping to the next one.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (player == null) {
            return;
        }
        if (items.size() == 1) {
            scheduleRetry();
        } else {
            playScheduledItem();
        }
    }

    /**
     * New items are ignored, so the schedule and cycleLength stay as built.
     */
    @Override
    public void onItemUpdate(BackgroundMusicData.MusicItem backgroundMusicItem) { }

    /**
     * This and each method below only pass this instance and their arguments to a static method of
     * P and do not touch the schedule.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        P.k(this, mediaItem, reason);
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
