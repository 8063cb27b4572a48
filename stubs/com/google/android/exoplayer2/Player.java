// Stand-in for ExoPlayer 2's Player with its Listener, and the listener parameter types
// PositionInfo, Commands and Events, empty as the default listener methods ignore them.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;

    void addListener(Listener listener);

    /** 0 off, 1 one, 2 all */
    void setRepeatMode(int repeatMode);

    /**
     * Only three callbacks here; the library's Listener declares many more.
     */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) { }

        default void onPlayerError(PlaybackException error) { }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) { }
    }

    final class PositionInfo {
    }

    final class Commands {
    }

    final class Events {
    }
}
