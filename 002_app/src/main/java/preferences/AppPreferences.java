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
}
