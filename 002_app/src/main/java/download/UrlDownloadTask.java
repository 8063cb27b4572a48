/*
 * A download task that requests its URL exactly as given, always with the cache on; its builder
 * takes only the URL and the emitter.
 */
package download;

import io.reactivex.SingleEmitter;

/**
 * Downloads a file from its direct URL.
 */
public class UrlDownloadTask extends DownloadTask {
    private UrlDownloadTask(String url, SingleEmitter emitter) {
        super(url, emitter, true);
    }

    @Override
    protected String requestUrl() {
        // The same string is both the request URL and the source of the cache key.
        return url;
    }

    public static class Builder {
        private final String url;
        private final SingleEmitter emitter;

        public Builder(String url, SingleEmitter emitter) {
            this.url = url;
            this.emitter = emitter;
        }

        public DownloadTask build() {
            return new UrlDownloadTask(url, emitter);
        }
    }
}
