package remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core.R;
import okhttp3.HttpUrl;

/**
 * The backend base URLs and their health. The configured URLs come in order from the "base_urls"
 * preference of the "player" store (comma-separated) when set, else from the resources
 * (values/remote.xml); they are read at each use. The URL last saved comes first. A URL is marked
 * failed or healthy by the requests made to it, matched by scheme, host and port, so the current
 * entry moves on to the next configured URL while one fails; once all are marked failed, a new round
 * starts from the first.
 */
public class BaseUrlStore {
    private final SharedPreferences prefs;
    private final String[] resourceUrls;
    private final Set<String> failed = new HashSet<>();
    /**
     * Held in memory only and never written to prefs, so it is gone after a restart.
     */
    private String savedUrl;

    public BaseUrlStore(Context context) {
        prefs = context.getSharedPreferences("player", Context.MODE_PRIVATE);
        resourceUrls = context.getResources().getStringArray(R.array.base_urls);
    }

    private List<String> configured() {
        String override = prefs.getString("base_urls", null);
        // Split on commas without trimming, so "a, b" keeps the leading space of the second URL.
        return TextUtils.isEmpty(override) ? Arrays.asList(resourceUrls) : Arrays.asList(override.split(","));
    }

    /** The first configured base URL. */
    public String defaultBaseUrl() {
        // Ignores the saved URL and the failure marks.
        return configured().get(0);
    }

    /** Puts the URL first, ahead of the configured ones. */
    public synchronized void saveBaseUrl(String url) {
        savedUrl = url;
    }

    /** The first URL not marked failed; when all are, the marks are cleared and the round starts again. */
    public synchronized BaseUrlEntry currentEntry() {
        List<String> urls = new ArrayList<>();
        if (savedUrl != null) {
            urls.add(savedUrl);
        }
        urls.addAll(configured());
        for (String url : urls) {
            if (!failed.contains(origin(url))) {
                return new BaseUrlEntry(url);
            }
        }
        // Every URL is marked failed, so the marks are cleared and the round restarts from the
        // first URL, the saved one if there is one.
        failed.clear();
        return new BaseUrlEntry(urls.get(0));
    }

    public synchronized void markSuccess(String requestUrl) {
        failed.remove(origin(requestUrl));
    }

    public synchronized void markFailure(String requestUrl) {
        failed.add(origin(requestUrl));
    }

    private static String origin(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? url : httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port();
    }
}
