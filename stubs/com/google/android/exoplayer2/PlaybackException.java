// Stand-in for ExoPlayer 2's PlaybackException: why the player could not play its item.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    /**
     * No error code here, unlike the library's.
     */
    PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
