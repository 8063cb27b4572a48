package playback;

/**
 * What is known of the current playback.
 */
public class PlaybackInfo {
    /** Uptime clock value at which the screen started. */
    public long startTime;
}
