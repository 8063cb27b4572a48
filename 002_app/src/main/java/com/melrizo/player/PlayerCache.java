package com.melrizo.player;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images the players decoded, kept by file path up to a size in bytes; emptied when the screen
 * changes what it plays.
 */
public class PlayerCache extends LruCache<String, Bitmap> {
    public PlayerCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counted in bytes to match maxBytes. Without this, LruCache counts entries.
        return value.getByteCount();
    }

    public void clear() {
        evictAll();
    }
}
