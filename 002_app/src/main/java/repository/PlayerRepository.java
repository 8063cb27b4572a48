package repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.DeviceConfig;

import io.reactivex.Single;

/**
 * The player's stored data, kept as JSON in SharedPreferences.
 */
public class PlayerRepository {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public PlayerRepository(Context context) {
        prefs = context.getSharedPreferences("player_data", Context.MODE_PRIVATE);
    }

    /** The stored app configuration, or the defaults while none is stored. */
    public DeviceConfig getDeviceConfig() {
        // With no stored string getString returns null, and Gson turns a null string into null, so
        // the defaults are returned.
        DeviceConfig config = gson.fromJson(prefs.getString("device_config", null), DeviceConfig.class);
        return config != null ? config : new DeviceConfig();
    }

    public void saveDeviceConfig(DeviceConfig config) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next getDeviceConfig already sees it.
        prefs.edit().putString("device_config", gson.toJson(config)).apply();
    }

    /** The last background music asset saved, or null. */
    public BackgroundMusicAsset getBackgroundMusicAsset() {
        return gson.fromJson(prefs.getString("background_music_asset", null), BackgroundMusicAsset.class);
    }

    public Single<BackgroundMusicAsset> saveBackgroundMusicAsset(BackgroundMusicAsset asset) {
        // Nothing is saved until the Single is subscribed. It then emits the same asset it was
        // given.
        return Single.fromCallable(() -> {
            prefs.edit().putString("background_music_asset", gson.toJson(asset)).apply();
            return asset;
        });
    }
}
