package session;

import android.content.Context;

import app.audio.route.BackgroundMusicData;
import app.audio.route.BackgroundMusicSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a play report for each song the V2 (OptiSound) players finish, skip or stop, with the
 * station and playlist it played in. Reports are kept only while the session runs.
 */
public class SessionTracker {
    /**
     * In memory only: reports are lost with this object.
     */
    private final List<PlayReport> reports = new ArrayList<>();
    private BackgroundMusicSettings settings;
    private String playlistName;
    /**
     * Starts as running, so plays are recorded from construction on.
     */
    private boolean running = true;

    public SessionTracker(Context context, BackgroundMusicSettings settings) {
        this.settings = settings;
    }

    /**
     * Only later reports use the new station. Earlier ones keep the id copied when they were
     * recorded.
     */
    public void updateSettings(BackgroundMusicSettings settings) {
        this.settings = settings;
    }

    /**
     * Read when each play is recorded, so it applies only from the next report.
     */
    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /** The app came back to the foreground: the session runs again. */
    public void refresh() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * Drops the reports but leaves the running flag as it is.
     */
    public void release() {
        reports.clear();
    }

    public void record(BackgroundMusicData.MusicItem item, long startTime, long duration, String exitReason, String mode) {
        // While stopped, plays are dropped, not held for later.
        if (running)
            reports.add(new PlayReport(item, startTime, duration, exitReason, mode, settings.stationId, playlistName));
    }

    public List<PlayReport> getReports() {
        // A read-only but live view: later records and release show through it.
        return Collections.unmodifiableList(reports);
    }

    public static class PlayReport {
        public final BackgroundMusicData.MusicItem item;
        public final long startTime;
        public final long duration;
        public final String exitReason;
        /** "online" for a streamed song, "offline" for a downloaded one. */
        public final String mode;
        public final String stationId;
        public final String playlistName;

        PlayReport(BackgroundMusicData.MusicItem item, long startTime, long duration, String exitReason,
                   String mode, String stationId, String playlistName) {
            this.item = item;
            this.startTime = startTime;
            this.duration = duration;
            this.exitReason = exitReason;
            this.mode = mode;
            this.stationId = stationId;
            this.playlistName = playlistName;
        }
    }
}
