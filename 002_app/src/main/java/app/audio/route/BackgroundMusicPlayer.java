package app.audio.route;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;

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
     * Builds an ExoPlayer with music's audio attributes and no repeat; the listener is registered
     * before the caller starts playback.
     */
    public static ExoPlayer createExoPlayer(Context context, Player.Listener listener) {
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        // The false argument passes no audio-focus handling to the player.
        player.setAudioAttributes(attr, false);
        player.addListener(listener);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        return player;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void onItemUpdate(BackgroundMusicData.MusicItem item);
}
