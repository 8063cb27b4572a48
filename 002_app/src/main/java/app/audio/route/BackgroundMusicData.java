/*
 * Holds a background music playlist along with playback flags derived from its size and settings,
 * plus a running total duration. The constructor copies the item list and fixes the flags, and
 * addItem later appends items and grows totalDuration without recomputing the flags. Each
 * MusicItem subclass builds an ExoPlayer MediaItem from a URL, a local file path, or a URL signed
 * with the item's signature, falling back to the unsigned URL when signing throws.
 */
package app.audio.route;

import com.google.android.exoplayer2.MediaItem;
import com.melrizo.player.util.SignatureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundMusicData {
    final boolean shuffle;
    final boolean crossFade;
    final long crossFadeDuration;
    final long sourceId;
    final List<MusicItem> items;
    long totalDuration;
    boolean hasDownloadFailed;
    final boolean isV2;

    protected BackgroundMusicData(BackgroundMusicSettings settings, long sid, List<MusicItem> items, long totalDuration) {
        this(settings, sid, items, totalDuration, false);
    }

    /**
     * Shuffle needs three or more items and cross-fade needs at least two with the setting on; for
     * example, two items with cross-fade enabled give shuffle false and crossFade true.
     */
    protected BackgroundMusicData(BackgroundMusicSettings settings, long sid, List<MusicItem> items, long totalDuration, boolean hasDownloadFailed) {
        this.shuffle = items.size() > 2;
        this.crossFade = items.size() >= 2 && settings.crossFade;
        this.crossFadeDuration = settings.crossFadeDurationMs;
        this.sourceId = sid;
        // Copied so items added later through addItem never reach the caller's list.
        this.items = new ArrayList<>(items);
        this.totalDuration = totalDuration;
        this.hasDownloadFailed = hasDownloadFailed;
        this.isV2 = settings.isV2;
    }

    void addItem(MusicItem item) {
            this.totalDuration += item.duration;
            this.items.add(item);
    }

    boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * Only the source id and item count are compared, so two lists of equal length with different
     * items count as the same.
     */
    boolean differsFrom(BackgroundMusicData other) {
        if (sourceId != other.sourceId) return true;
        return items.size() != other.items.size();
    }

    @Override
    public String toString() {
        return "BackgroundMusicAssetData{" +
                "isShuffle=" + shuffle +
                ", isCrossFade=" + crossFade +
                ", crossFadeDuration=" + crossFadeDuration +
                ", sid=" + sourceId +
                ", items=" + items.size() +
                ", totalDuration=" + totalDuration +
                ", hasDownloadFailed=" + hasDownloadFailed +
                ", isV2=" + isV2 +
                '}';
    }

    /**
     * Duration is fixed at construction, while the display fields are public and set by whoever
     * builds the item.
     */
    public static abstract class MusicItem {
        public final long duration;
        public String signature;
        public String name;
        public String album;
        public String artist;
        public String subtitle;
        public String coverUrl;
        public boolean local;
        public String key;

        MusicItem(long duration) {
            this.duration = duration;
        }

        String getKey() {
            return key;
        }

        String getName() {
            return name;
        }

        abstract MediaItem toMediaItem();
    }

    public static class UrlItem extends MusicItem {
        final String url;

        UrlItem(long duration, String url) {
            super(duration);
            this.url = url;
        }

        @Override
        MediaItem toMediaItem() {
            return MediaItem.fromUri(url);
        }
    }

    public static class FileItem extends MusicItem {
        final File file;
        FileItem(long duration, File file) {
            super(duration);
            this.file = file;
            this.local = true;
        }

        @Override
        MediaItem toMediaItem() {
            return MediaItem.fromUri(file.getAbsolutePath());
        }
    }


    public static class SignedUrlItem extends MusicItem {
        final String url;
        SignedUrlItem(long duration, String url, String signature) {
            super(duration);
            this.url = url;
            this.signature = signature;
        }

        @Override
        MediaItem toMediaItem() {
            // If signing throws for any reason, the item still plays from the unsigned URL.
            try {
                String signedUrl = SignatureUtil.signUrl(url, false, false, signature);
                return MediaItem.fromUri(signedUrl);
            } catch (Exception e) {
                return MediaItem.fromUri(url);
            }
        }
    }
}
