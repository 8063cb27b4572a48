package remote;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrites every request's host/port/scheme to the base URL resolved through
 * {@link BaseUrlStore}, keeping the path/query intact.
 */
public class BaseUrlInterceptor implements Interceptor {
    private final BaseUrlStore baseUrlStore;

    public BaseUrlInterceptor(BaseUrlStore baseUrlStore) {
        this.baseUrlStore = baseUrlStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The request carries the base URL via a String tag; fall back to the default
        // when the tag is empty.
        String baseUrl = request.tag(String.class);
        // A missing or empty tag falls back to the store's default URL.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = baseUrlStore.defaultBaseUrl();
        }
        // The resolved URL is saved on every request, before the store's current entry is
        // consulted.
        baseUrlStore.saveBaseUrl(baseUrl);

        String currentBaseUrl = baseUrl;
        // When the store has a current entry, its URL overrides the value just saved.
        BaseUrlEntry baseUrlEntry = baseUrlStore.currentEntry();
        if (baseUrlEntry != null) {
            // Prefer the store's current entry URL when one is present.
            currentBaseUrl = baseUrlEntry.url;
        }
        
        HttpUrl baseHttpUrl = HttpUrl.parse(currentBaseUrl);
        // If parsing fails and returns null, the request is sent with its original URL unchanged.
        if (baseHttpUrl != null) {
            // Only the scheme, host and port are replaced from the base URL; the path and query
            // are kept as they were.
            HttpUrl httpUrl = request.url()
                    .newBuilder()
                    .scheme(baseHttpUrl.scheme())
                    .host(baseHttpUrl.host())
                    .port(baseHttpUrl.port())
                    .build();
            Request.Builder requestBuilder = request.newBuilder();
            Request newRequest = requestBuilder.url(httpUrl).build();
            return chain.proceed(newRequest);
        } else {
            return chain.proceed(request);
        }
    }
}
