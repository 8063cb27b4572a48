/*
 * Typed getters and setters over one private SharedPreferences file, each under its own key, with
 * a default returned while nothing is stored. Every setter writes with apply, which updates the
 * in-memory values at once and writes the file in the background. A getter called right after a
 * setter therefore already sees the new value. The time protocol and its check interval are
 * written in a single edit.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

import core.R;

/**
 * The app's one preference store, backed by SharedPreferences.
 */
public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // The file name is fixed, so every instance reads and writes the same store.
        prefs = context.getSharedPreferences("player", Context.MODE_PRIVATE);
    }

    public String getAudioRouteKey() {
        // Null until a route has been saved.
        return prefs.getString("audio_route_key", null);
    }

    public void setAudioRouteKey(String key) {
        // A null key removes the stored one, so the getter returns null again.
        prefs.edit().putString("audio_route_key", key).apply();
    }

    public boolean isRenderAllowed() {
        // One of the few flags that default to true, with show clock and keep awake; the rest
        // default to false.
        return prefs.getBoolean("render_allowed", true);
    }

    public void setRenderAllowed(boolean allowed) {
        prefs.edit().putBoolean("render_allowed", allowed).apply();
    }

    public boolean isAnalyticsEnabled() {
        return prefs.getBoolean("analytics_enabled", false);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        prefs.edit().putBoolean("analytics_enabled", enabled).apply();
    }

    /** The screen mode, as the string resource id that names it. */
    public int getMode() {
        // Defaults to landscape, which ModeDialog maps to rotation 0.
        return prefs.getInt("mode", R.string.mode_landscape);
    }

    public void setMode(int modeResId) {
        // Stores the resource id itself, as ModeDialog passes it.
        prefs.edit().putInt("mode", modeResId).apply();
    }

    /** Music volume in percent. */
    public int getVolume() {
        // Defaults to 100, which is full volume.
        return prefs.getInt("volume", 100);
    }

    public void setVolume(int volume) {
        prefs.edit().putInt("volume", volume).apply();
    }

    public String getTimeZone() {
        // Falls back to the device's current zone, read at each call, until a zone is saved.
        return prefs.getString("time_zone", TimeZone.getDefault().getID());
    }

    public boolean isSyncPlay() {
        return prefs.getBoolean("sync_play", false);
    }

    public void setSyncPlay(boolean enabled) {
        prefs.edit().putBoolean("sync_play", enabled).apply();
    }

    public String getSyncHost() {
        // Empty until a host is saved; SyncDialog never saves an empty one.
        return prefs.getString("sync_host", "");
    }

    public void setSyncHost(String address) {
        prefs.edit().putString("sync_host", address).apply();
    }

    /** Sync-play delay in milliseconds. */
    public int getSyncDelay() {
        // Defaults to 0, meaning no delay.
        return prefs.getInt("sync_delay", 0);
    }

    public void setSyncDelay(int delay) {
        // Set by SyncDialog from the parsed delay field.
        prefs.edit().putInt("sync_delay", delay).apply();
    }

    /** The id the backend registered this device under; null before registration. */
    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public boolean isSleepMode() {
        return prefs.getBoolean("sleep_mode", false);
    }

    public void setSleepMode(boolean sleepMode) {
        prefs.edit().putBoolean("sleep_mode", sleepMode).apply();
    }

    /** The daily sleep time, "H:M" without zero padding. */
    public String getSleepTime() {
        // Defaults to hour 0, minute 0.
        return prefs.getString("sleep_time", "0:0");
    }

    public void setSleepTime(String time) {
        // Stored as given, so callers must keep the H:M form that the getter's default uses.
        prefs.edit().putString("sleep_time", time).apply();
    }

    public boolean isCameraEnabled() {
        return prefs.getBoolean("camera_enabled", false);
    }

    public void setCameraEnabled(boolean enabled) {
        prefs.edit().putBoolean("camera_enabled", enabled).apply();
    }

    public boolean isAutoplayAsked() {
        return prefs.getBoolean("autoplay_asked", false);
    }

    public void setAutoplayAsked(boolean autoplayAsked) {
        prefs.edit().putBoolean("autoplay_asked", autoplayAsked).apply();
    }

    public boolean isAutoplay() {
        return prefs.getBoolean("autoplay", false);
    }

    public void setAutoplay(boolean autoplay) {
        prefs.edit().putBoolean("autoplay", autoplay).apply();
    }

    public boolean isOnlyPlayVideo() {
        return prefs.getBoolean("only_play_video", false);
    }

    public void setOnlyPlayVideo(boolean onlyPlayVideo) {
        prefs.edit().putBoolean("only_play_video", onlyPlayVideo).apply();
    }

    public boolean isMiniDebug() {
        return prefs.getBoolean("mini_debug", false);
    }

    public void setMiniDebug(boolean miniDebug) {
        prefs.edit().putBoolean("mini_debug", miniDebug).apply();
    }

    public boolean isShowClock() {
        return prefs.getBoolean("show_clock", true);
    }

    public void setShowClock(boolean showClock) {
        prefs.edit().putBoolean("show_clock", showClock).apply();
    }

    public boolean isShowStatus() {
        return prefs.getBoolean("show_status", false);
    }

    public void setShowStatus(boolean showStatus) {
        prefs.edit().putBoolean("show_status", showStatus).apply();
    }

    public boolean isKeepAwake() {
        return prefs.getBoolean("keep_awake", true);
    }

    public void setKeepAwake(boolean keepAwake) {
        prefs.edit().putBoolean("keep_awake", keepAwake).apply();
    }

    public boolean isDebug() {
        return prefs.getBoolean("debug", false);
    }

    public void setDebug(boolean debug) {
        prefs.edit().putBoolean("debug", debug).apply();
    }

    public boolean isSaveLocally() {
        return prefs.getBoolean("save_locally", false);
    }

    public void setSaveLocally(boolean saveLocally) {
        prefs.edit().putBoolean("save_locally", saveLocally).apply();
    }

    public boolean isLocked() {
        return prefs.getBoolean("locked", false);
    }

    public void setLocked(boolean locked) {
        prefs.edit().putBoolean("locked", locked).apply();
    }

    /** Daily sleep time as "H:M", without zero padding. */

    /** Set by a device management (Esper) set-up that handles lock task mode itself. */

    public boolean hasEsperSdk() {
        // There is no setter here; the value stays false unless something else writes this key.
        return prefs.getBoolean("has_esper_sdk", false);
    }

    /** Minutes between reloads of content that has video; 0 turns them off. */

    public int getVideoRefreshInterval() {
        // Defaults to 60 minutes.
        return prefs.getInt("video_refresh_interval", 60);
    }

    public void setDeviceId(String id) {
        prefs.edit().putString("device_id", id).apply();
    }

    public void setTimeZone(String timeZoneId) {
        // Once a zone is set, getTimeZone no longer follows the device's zone.
        prefs.edit().putString("time_zone", timeZoneId).apply();
    }

    public int getNtpProtocol() {
        // An index into the protocols array as NtpDialog shows it, defaulting to 0, the first
        // entry.
        return prefs.getInt("ntp_protocol", 0);
    }

    /** Minutes between time checks. */

    public int getNtpCheckInterval() {
        // Defaults to 60; NtpDialog selects the interval entry with this value.
        return prefs.getInt("ntp_check_interval", 60);
    }

    public void setNtpSettings(int protocol, int checkInterval) {
        // Both keys go in one edit, so they are stored together.
        prefs.edit().putInt("ntp_protocol", protocol).putInt("ntp_check_interval", checkInterval).apply();
    }
}
