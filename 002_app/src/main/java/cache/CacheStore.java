package cache;

import java.io.File;

/**
 * Downloaded media, one file per cache id in one folder.
 */
public class CacheStore {
    private final File dir;

    public CacheStore(File dir) {
        this.dir = dir;
        // An existing folder is fine; the mkdirs result is not checked.
        dir.mkdirs();
    }

    /** The cached file, or null when the id is not cached. */
    public File get(String cacheId) {
        // The id is used as the file name as it stands.
        File file = new File(dir, cacheId);
        return file.isFile() ? file : null;
    }

    /** Moves a finished download into the cache under the id. */
    public File put(String cacheId, File download) {
        File file = new File(dir, cacheId);
        // Returns null when the rename fails; the download then stays where it was.
        return download.renameTo(file) ? file : null;
    }

    /** A file in the cache folder to download into. */
    public File newTempFile() throws java.io.IOException {
        // Created in the cache folder itself, so put's rename stays within one folder.
        return File.createTempFile("download", ".tmp", dir);
    }
}
