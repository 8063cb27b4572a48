package com.melrizo.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;

/** Network facts of the device. */
public final class NetworkUtils {
    private static Context appContext;

    private NetworkUtils() {
    }

    /** The context {@link #isConnected()} asks; set by the remote component. */
    public static void setContext(Context context) {
        // Keeps the application context, not the caller's, so the static field keeps no Activity
        // alive.
        appContext = context.getApplicationContext();
    }

    /** True when there is an active, connected network. */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        // Until setContext is called, the device counts as offline.
        if (appContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network also counts as offline.
        return info != null && info.isConnected();
    }

    /** The hardware address of the first network interface that has one, as aa:bb:.., or null. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Loopback interfaces and interfaces without an address are skipped. Which one
                // comes first depends on the order the system lists them in.
                if (mac == null || mac.length == 0 || nif.isLoopback()) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    // Each byte prints as two lower-case hex digits, and negative bytes print
                    // unsigned: 0x0A, -1 gives 0a:ff.
                    text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return text.toString();
            }
        } catch (Exception ignored) {
            // no readable interface
        }
        // Also null when listing the interfaces throws.
        return null;
    }
}
