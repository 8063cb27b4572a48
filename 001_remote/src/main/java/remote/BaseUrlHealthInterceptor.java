package remote;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports per-request success/failure of the request URL to
 * {@link BaseUrlStore}:
 * <ul>
 *   <li>successful response → {@code baseUrlStore.markSuccess(responseUrl)}</li>
 *   <li>unsuccessful response → {@code baseUrlStore.markFailure(responseUrl)}</li>
 *   <li>exception thrown by {@code proceed} → {@code markFailure} and
 *       rethrow</li>
 * </ul>
 */
public class BaseUrlHealthInterceptor implements Interceptor {
    private final BaseUrlStore baseUrlStore;

    public BaseUrlHealthInterceptor(BaseUrlStore baseUrlStore) {
        this.baseUrlStore = baseUrlStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request URL as sent, used as the key for success/failure reporting.
        Request request = chain.request();
        // The URL is captured before the request is sent, so health is recorded against the
        // requested URL and not any redirect target.
        String responseUrl = request.url().toString();

        // The body is written into a buffer that is not used afterwards.
        if (request.body() != null) {
            okio.Buffer requestBody = new okio.Buffer();
            request.body().writeTo(requestBody);
        }

        try {
            Response response = chain.proceed(request);
            // Responses outside the success range, such as 4xx and 5xx, count as failures even
            // though they do return a response.
            if (response.isSuccessful()) {
                baseUrlStore.markSuccess(responseUrl);
            } else {
                baseUrlStore.markFailure(responseUrl);
            }
            return response;
        } catch (Exception exception) {
            // No response: record the failure, then rethrow.
            baseUrlStore.markFailure(responseUrl);
            throw exception;
        }
    }
}
