// Stand-in for ExoPlayer 2's Player (z0) with its Listener (d), and the listener parameter types
// PositionInfo (e), Commands (b) and Events (c), empty as the default listener methods ignore them.
package com.google.android.exoplayer2;

public interface z0 {
    /** addListener */
    void O(d listener);

    /** setRepeatMode: 0 off, 1 one, 2 all */
    void a0(int repeatMode);

    interface d {
        /** onPlaybackStateChanged: 1 idle, 2 buffering, 3 ready, 4 ended */
        default void e0(int playbackState) { }

        /** onPlayerError */
        default void S(PlaybackException error) { }

        /** onMediaItemTransition */
        default void d1(MediaItem mediaItem, int reason) { }
    }

    final class e {
    }

    final class b {
    }

    final class c {
    }
}
