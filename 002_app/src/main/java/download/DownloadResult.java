package download;

import java.io.File;

/**
 * A finished download: the file, or null with whether trying again may help.
 */
public class DownloadResult {
    public final File file;
    private final boolean retry;

    /**
     * retry means something only when file is null. Successful results always pass false.
     */
    DownloadResult(File file, boolean retry) {
        this.file = file;
        this.retry = retry;
    }

    public boolean isFailed() {
        return file == null;
    }

    public boolean shouldRetry() {
        return retry;
    }
}
