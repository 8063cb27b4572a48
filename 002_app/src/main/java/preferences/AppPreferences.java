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
        prefs = context.getSharedPreferences("player", Context.MODE_PRIVATE);
    }

    public String getAudioRouteKey() {
        return prefs.getString("audio_route_key", null);
    }

    public void setAudioRouteKey(String key) {
        prefs.edit().putString("audio_route_key", key).apply();
    }

    public boolean isRenderAllowed() {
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
        return prefs.getInt("mode", R.string.mode_landscape);
    }

    public void setMode(int modeResId) {
        prefs.edit().putInt("mode", modeResId).apply();
    }

    /** Music volume in percent. */
    public int getVolume() {
        return prefs.getInt("volume", 100);
    }

    public void setVolume(int volume) {
        prefs.edit().putInt("volume", volume).apply();
    }

    public String getTimeZone() {
        return prefs.getString("time_zone", TimeZone.getDefault().getID());
    }

    public boolean isSyncPlay() {
        return prefs.getBoolean("sync_play", false);
    }

    public void setSyncPlay(boolean enabled) {
        prefs.edit().putBoolean("sync_play", enabled).apply();
    }

    public String getSyncHost() {
        return prefs.getString("sync_host", "");
    }

    public void setSyncHost(String address) {
        prefs.edit().putString("sync_host", address).apply();
    }

    /** Sync-play delay in milliseconds. */
    public int getSyncDelay() {
        return prefs.getInt("sync_delay", 0);
    }

    public void setSyncDelay(int delay) {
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
        return prefs.getString("sleep_time", "0:0");
    }

    public void setSleepTime(String time) {
        prefs.edit().putString("sleep_time", time).apply();
    }

    public boolean isCameraEnabled() {
        return prefs.getBoolean("camera_enabled", false);
    }

    public void setCameraEnabled(boolean enabled) {
        prefs.edit().putBoolean("camera_enabled", enabled).apply();
    }
}
