package com.melrizo.player.vo;

/** Used and available bytes of the data partition. */
public class StorageStat {
    /**
     * Bytes: total minus available, at the time of reading.
     */
    public final long used;
    public final long available;

    public StorageStat(long used, long available) {
        this.used = used;
        this.available = available;
    }
}
