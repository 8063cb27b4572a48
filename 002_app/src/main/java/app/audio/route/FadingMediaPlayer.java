/*
 * Plays one media item at a time on a reusable ExoPlayer, ramping volume up over fadeDuration when
 * playback starts and down over the same span before the track ends, and reports start, fade-out,
 * completion and errors to a Listener. Audible playback begins only once two flags are set:
 * bufferReady, right away or after a 1 s delay chosen in load, and playRequested, on the first
 * STATE_READY after load; paused holds both back until resume. Every timer is an RxJava disposable
 * observed on the scheduler's main thread, and stop and release cancel all four. load may be
 * called again on the same instance; the ExoPlayer is kept until release.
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

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import schedulers.SchedulerProvider;

import t2.G;

import x1.P;

public class FadingMediaPlayer implements Player.Listener {

    private final Context context;
    private final Listener listener;
    private final long fadeDuration;
    private final SchedulerProvider scheduler;
    private ExoPlayer player;
    /**
     * True once the optional start delay has passed, or at once when load had no delay.
     */
    private boolean bufferReady = false;
    /**
     * True once the player has reported STATE_READY for the current item.
     */
    private boolean playRequested = false;
    /**
     * True from startPlayback until the track ends or the player is stopped; together with a
     * non-null player it gates every fade and end-fade callback.
     */
    private boolean playing = false;
    private boolean paused = false;
    private Disposable startTimer;
    private Disposable fadeInTimer;
    private Disposable endTimer;
    private Disposable fadeOutTimer;

    public FadingMediaPlayer(Context context, SchedulerProvider scheduler, long fadeDuration, Listener listener) {
        this.context = context;
        this.scheduler = scheduler;
        this.listener = listener;
        this.fadeDuration = fadeDuration;
    }

    /**
     * Volume steps every 100 ms for ticks 0 through iterations. Example: fadeDuration 2500 gives
     * 25 iterations and 26 ticks, volume 0, 0.04, 0.08 up to 1.0 over 2.5 s; 2550 also gives 25
     * because the division drops the remainder.
     */
    private void startFadeIn() {
        long iterations = fadeDuration / 100L;
        cancelFadeIn();
        fadeInTimer = Observable
            .interval(0L, 100L, TimeUnit.MILLISECONDS)
            .take(iterations + 1)
            .observeOn(scheduler.mainThread())
            .subscribe(tick -> fadeInTick(iterations, tick));
    }

    private void startFadeOut() {
        long iterations = fadeDuration / 100L;
        cancelFadeOut();
        fadeOutTimer = Observable
            .interval(0L, 100L, TimeUnit.MILLISECONDS)
            .take(iterations + 1)
            .observeOn(scheduler.mainThread())
            .subscribe(tick -> fadeOutTick(iterations, tick));
        // The listener is told right after the fade-out is scheduled, before its first tick runs
        // on the main thread.
        listener.onFadeOutStarted(this);
    }

    private boolean isActive() {
        return player != null && playing;
    }

    private void fadeInTick(long iterations, Long step) {
        if (!isActive()) {
            return;
        }
        // A fadeDuration under 100 ms gives 0 iterations and one tick, which plays at full volume.
        float volume = iterations == 0 ? 1 : step / (float) iterations;
        player.setVolume(Math.min(volume, 1));
    }

    /**
     * Example with 25 iterations: step 5 gives 1 - 0.2 = 0.8, and step 25 gives 0.
     */
    private void fadeOutTick(long iterations, Long step) {
        if (!isActive()) {
            return;
        }
        // Ramps volume from 1 down to 0 in the same steps as the fade-in; with 0 iterations it is
        // 0 at once. Math.max clamps a result below 0 to 0.
        float volume = iterations == 0 ? 0 : 1 - (step / (float) iterations);
        player.setVolume(Math.max(volume, 0));
    }

    /**
     * The null check drops a delay that fires after release. Playback starts here only if READY
     * has already been seen; otherwise onPlayReady starts it.
     */
    private void onStartDelayElapsed(Long tick) {
        if (player == null) {
            return;
        }
        bufferReady = true;
        if (playRequested && !paused) {
            startPlayback();
        }
    }

    /**
     * Skipped when playback has ended or been stopped in the meantime.
     */
    private void onFadeOutDue(Long tick) {
        if (!isActive()) {
            return;
        }
        startFadeOut();
    }

    /**
     * State and timers are cleared before the listener is told, so the listener finds this
     * instance idle.
     */
    private void onPlaybackEnded() {
        playing = false;
        cancelTimers();
        listener.onCompleted(this);
    }

    /**
     * Counterpart of onStartDelayElapsed: whichever of the two flags is set last starts playback.
     */
    private void onPlayReady() {
        playRequested = true;
        if (bufferReady && !paused) {
            startPlayback();
        }
    }

    /**
     * stop() runs first so the previous item's timers and flags cannot act on the new one.
     * playWhenReady is cleared so prepare only buffers; startPlayback turns sound on once both
     * flags are set.
     */
    public void load(MediaItem mediaItem, boolean withDelay) {
        stop();

        bufferReady = !withDelay;

        if (player == null) {
            player = BackgroundMusicPlayer.createExoPlayer(context, this);
        }
        player.setMediaItem(mediaItem);
        player.setPlayWhenReady(false);
        player.prepare();

        if (withDelay) {
            scheduleStart();
        }
    }

    private void startPlayback() {
        // Set first so the fade-in ticks, which check isActive, take effect.
        playing = true;
        // The duration is read as playback starts, so it must already be known; an unknown or
        // short duration skips the scheduled fade-out.
        scheduleEndFade(player.getDuration());
        player.setPlayWhenReady(true);
        startFadeIn();
        listener.onStarted(this);
    }

    private void scheduleStart() {
        cancelStartDelay();
        startTimer = Single
            .timer(1000L, TimeUnit.MILLISECONDS)
            .observeOn(scheduler.mainThread())
            .subscribe(tick -> onStartDelayElapsed(tick));
    }

    /**
     * Example: a 180000 ms track with a 3000 ms fade schedules the fade-out at 177000 ms; a track
     * of 3000 ms or less gets no timer and ends through STATE_ENDED.
     */
    private void scheduleEndFade(long duration) {
        long delay = duration - fadeDuration;

        cancelEndFade();

        if (delay > 0) {
            endTimer = Single
                .timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(scheduler.mainThread())
                .subscribe(tick -> onFadeOutDue(tick));
        }
    }

    private void cancelTimers() {
        cancelStartDelay();
        cancelFadeIn();
        cancelEndFade();
        cancelFadeOut();
    }

    private void cancelFadeIn() {
        if (fadeInTimer != null) {
            fadeInTimer.dispose();
            fadeInTimer = null;
        }
    }

    private void cancelFadeOut() {
        if (fadeOutTimer != null) {
            fadeOutTimer.dispose();
            fadeOutTimer = null;
        }
    }

    private void cancelStartDelay() {
        if (startTimer != null) {
            startTimer.dispose();
            startTimer = null;
        }
    }

    private void cancelEndFade() {
        if (endTimer != null) {
            endTimer.dispose();
            endTimer = null;
        }
    }

    /**
     * The ExoPlayer is stopped but kept for the next load, and all flags go back to false so the
     * next item's first READY starts the cycle again.
     */
    public void stop() {
        cancelTimers();
        bufferReady = false;
        playRequested = false;
        playing = false;
        paused = false;
        if (player != null) {
            player.pause();
            player.stop();
        }
    }

    /**
     * Removing the listener and nulling player makes every callback guard here return early.
     */
    public void release() {
        cancelTimers();
        bufferReady = false;
        playRequested = false;
        playing = false;
        paused = false;
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * paused is set even when nothing is playing, so an item that becomes ready meanwhile waits
     * for resume. The end-fade timer is cancelled because its delay no longer matches the time
     * left.
     */
    public void pause() {
        paused = true;
        if (isActive()) {
            cancelEndFade();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Reschedules the fade-out for the rest of the track; an item that became ready while paused
     * starts now.
     */
    public void resume() {
        paused = false;
        if (isActive()) {
            // Example: duration 200000 ms at position 50000 ms leaves 150000, so with a 3000 ms
            // fade the fade-out comes 147000 ms from now; when less than the fade remains, no
            // timer is set.
            scheduleEndFade(player.getDuration() - player.getCurrentPosition());
            player.setPlayWhenReady(true);
        } else if (player != null && bufferReady && playRequested) {
            startPlayback();
        }
    }

    /**
     * No recovery here; the listener decides what happens next.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (player == null) {
            return;
        }
        listener.onError(this);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (player == null) {
            return;
        }

        // 3: ready, 4: ended
        if (playbackState == Player.STATE_READY) {
            // Only the first READY after load counts; READY again after rebuffering finds
            // playRequested already set and is ignored.
            if (!playRequested) {
                onPlayReady();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            // An end reported for an item whose playback never started is ignored.
            if (playing) {
                onPlaybackEnded();
            }
        }
    }

    /**
     * Each callback passes the instance so one listener driving several players can tell which one
     * fired.
     */
    public interface Listener {
        void onError(FadingMediaPlayer player);
        void onCompleted(FadingMediaPlayer player);
        void onFadeOutStarted(FadingMediaPlayer player);
        void onStarted(FadingMediaPlayer player);
    }

    /**
     * This and each method below only pass this instance and their arguments to a static method of
     * P and do not touch the playback state.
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
