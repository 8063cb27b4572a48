/*
 * A download task whose request URL is the stored URL signed by SignatureUtil for the given
 * source, while the cache key still comes from the unsigned URL. The builder sets the optional
 * cache flag and source, which stay off and null unless set.
 */
package download;

import com.melrizo.player.util.SignatureUtil;

import io.reactivex.SingleEmitter;

/**
 * Downloads a media key from the media host, through a URL signed for its source.
 */
public class SignedDownloadTask extends DownloadTask {
    private final String source;

    private SignedDownloadTask(String url, SingleEmitter emitter, boolean cacheEnabled, String source) {
        super(url, emitter, cacheEnabled);
        this.source = source;
    }

    @Override
    protected String requestUrl() throws Exception {
        // Signed on each request inside the download's try block, so a failure here counts as
        // worth retrying only if it is an IOException.
        return SignatureUtil.signUrl(url, false, false, source);
    }

    public static class Builder {
        private final String url;
        private final SingleEmitter emitter;
        private boolean cacheEnabled;
        private String source;

        public Builder(String url, SingleEmitter emitter) {
            this.url = url;
            this.emitter = emitter;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public DownloadTask build() {
            return new SignedDownloadTask(url, emitter, cacheEnabled, source);
        }
    }
}
