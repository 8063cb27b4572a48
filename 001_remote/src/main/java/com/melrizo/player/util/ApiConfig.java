package com.melrizo.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import core.R;

/**
 * The API keys and route suffix, from the app's resources (values/remote.xml). The media host can
 * be overridden in the "player" preferences, so that a run points it at another backend.
 */
public class ApiConfig {
    public final String accessKey;
    public final String secretKey;
    public final String smallUrlAccessKey;
    public final String smallUrlSecretKey;
    public final String routeSuffix;
    private final String defaultMediaHost;
    private final SharedPreferences prefs;

    public ApiConfig(Context context) {
        // Read once at construction. Unlike the media host, the keys and route suffix can't be
        // overridden.
        accessKey = context.getString(R.string.api_access_key);
        secretKey = context.getString(R.string.api_secret_key);
        smallUrlAccessKey = context.getString(R.string.small_url_access_key);
        smallUrlSecretKey = context.getString(R.string.small_url_secret_key);
        routeSuffix = context.getString(R.string.route_suffix);
        defaultMediaHost = context.getString(R.string.media_host);
        // This is the same "player" store that BaseUrlStore reads its base_urls override from.
        prefs = context.getSharedPreferences("player", Context.MODE_PRIVATE);
    }

    /** The host media keys are signed onto, read at each use. */
    public String mediaHost() {
        // A preference set or cleared at run time applies to the next signed URL without a
        // restart.
        return prefs.getString("media_host", defaultMediaHost);
    }
}
