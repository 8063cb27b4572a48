package download;

import cache.CacheStore;

import com.melrizo.player.App;
import com.melrizo.player.util.FileUtils;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one media file into the cache (or takes it from there), and stops when the emitter of
 * the playlist build that asked for it is disposed.
 */
public abstract class DownloadTask {
    /**
     * One client is shared by every task, so connections are pooled.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String url;
    private final SingleEmitter emitter;
    private final boolean cacheEnabled;

    DownloadTask(String url, SingleEmitter emitter, boolean cacheEnabled) {
        this.url = url;
        this.emitter = emitter;
        this.cacheEnabled = cacheEnabled;
    }

    /** The URL the file is fetched from. */
    protected abstract String requestUrl() throws Exception;

    public DownloadResult execute() {
        CacheStore cache = App.getInstance().cacheStore;
        // Keyed by url, not by the requestUrl, so a cached file is found however the request is
        // built.
        String cacheId = FileUtils.getCacheId(url);
        // With the cache off, it is neither read nor written, and the temp file itself is the
        // result.
        File cached = cacheEnabled ? cache.get(cacheId) : null;
        // A cache hit needs no network.
        if (cached != null) return new DownloadResult(cached, false);
        File download = null;
        boolean retry = false;
        try {
            download = cache.newTempFile();
            Request request = new Request.Builder().url(requestUrl()).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                // Server errors may pass; a refused or missing file will not.
                retry = response.code() >= 500;
                // A success cut short by disposal keeps retry false, since its code is below 500.
                if (response.isSuccessful() && copy(response.body().byteStream(), download)) {
                    // A null from put is a failure with no retry.
                    File file = cacheEnabled ? cache.put(cacheId, download) : download;
                    if (file != null) return new DownloadResult(file, false);
                }
            }
        } catch (Exception e) {
            // A network error may pass; a URL that can't be signed or built will not.
            retry = e instanceof IOException;
        }
        // Any failure deletes the temp file, so a partial download is not left behind.
        if (download != null) download.delete();
        // No retry once the build that asked for the file was disposed.
        return new DownloadResult(null, retry && !emitter.isDisposed());
    }

    /** False when the emitter was disposed before the whole body was written. */
    private boolean copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Disposal is checked before each write, so a cancel stops within one buffer.
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (emitter.isDisposed()) return false;
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
