package com.melrizo.player;

/**
 * Gives memory back when the system runs low: trim() halves the player cache, releaseAll()
 * empties it.
 */
public class MemoryManager {
    private final PlayerCache cache;

    public MemoryManager(PlayerCache cache) {
        this.cache = cache;
    }

    public void trim() {
        // For example, a 32 MiB maximum trims to 16 MiB. The maximum itself is unchanged, so the
        // cache can refill.
        cache.trimToSize(cache.maxSize() / 2);
    }

    public void releaseAll() {
        cache.clear();
    }
}
