package com.melrizo.player.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.melrizo.player.vo.StorageStat;

/** Storage and memory figures of the device. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** Used and available bytes of the data partition, or null if it can't be read. */
    public static StorageStat getStorageStat() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long total = stat.getTotalBytes();
            long available = stat.getAvailableBytes();
            // Used is total minus available. For example, 32000000000 total with 12000000000
            // available gives 20000000000 used.
            return new StorageStat(total - available, available);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Total RAM in bytes.
        return info.totalMem;
    }
}
