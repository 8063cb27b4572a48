package preferences;

import android.content.Context;
import android.content.SharedPreferences;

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
