package app.audio.route;

import android.content.Context;

import com.google.android.exoplayer2.z0;

import session.SessionTracker;

/**
 * Base class for background music players,
 * with variants for cross-fade transitions and sync-play scheduling.
 */
public abstract class BackgroundMusicPlayer {

    protected final Context context;
    protected SessionTracker monitor; // optional

    public BackgroundMusicPlayer(Context context) {
        this.context = context;
    }

    public void attachMonitor(SessionTracker monitor) {
        this.monitor = monitor;
    }

    /**
     * Builds an ExoPlayer with audio attributes whose exact meaning is set by the library builder
     * calls; the listener is registered before the caller starts playback.
     */
    public static com.google.android.exoplayer2.k createExoPlayer(Context context, z0.d listener) {
        com.google.android.exoplayer2.audio.a_2 attr =
                new com.google.android.exoplayer2.audio.a_2.e().f(1).c(2).a();
        com.google.android.exoplayer2.k player = new com.google.android.exoplayer2.k.b(context).g();
        // The false argument passes no audio-focus handling to the player.
        player.s0(attr, false);
        ((z0) player).O(listener);
        ((z0) player).a0(0);
        return player;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void onItemUpdate(BackgroundMusicData.MusicItem item);
}
