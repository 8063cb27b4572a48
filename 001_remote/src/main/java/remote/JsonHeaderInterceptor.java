/*
 * Copies each outgoing request through its builder, adds a JSON content-type header, and hands the
 * copy down the OkHttp chain.
 */
package remote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds a JSON {@code Content-Type} header to every REST request.
 */
public class JsonHeaderInterceptor implements Interceptor {
    public JsonHeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            // addHeader appends rather than replaces, so a request that already has a Content-Type
            // carries both values.
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return chain.proceed(builder.build());
    }
}
