package com.melrizo.player.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melrizo.player.vo.BrowserInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.TimeZone;

/** Facts about the device, and the hashing and secrets the remote layer uses. */
public final class SystemUtils {
    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";
    /**
     * One shared SecureRandom, which is thread-safe.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private SystemUtils() {
    }

    /** SHA-256 of the text as lower-case hex, or null if the digest is unavailable. */
    public static String hash(String value) {
        try {
            // UTF-8 is fixed so the hash doesn't depend on the platform charset. A null value also
            // yields null, since its NullPointerException is caught.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (Exception e) {
            return null;
        }
    }

    /** A new random secret: 32 random bytes as hex. */
    public static String generateSecret() {
        // 32 bytes, or 256 bits, give 64 hex characters.
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return toHex(bytes);
    }

    public static String getTimezone() {
        // An id such as Europe/Berlin, not an offset.
        return TimeZone.getDefault().getID();
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        // A deprecated field. Newer Android versions may return Build.UNKNOWN instead of the
        // serial.
        return Build.SERIAL;
    }

    /** The WebView package and its version, or null when it is not installed. */
    public static BrowserInfo getBrowserInfo(Context context) {
        try {
            // Only the Google WebView package is looked up, so a device using another WebView
            // provider reports null.
            PackageInfo info = context.getPackageManager().getPackageInfo(WEBVIEW_PACKAGE, 0);
            return new BrowserInfo(info.packageName, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        // %02x keeps the leading zero and prints negative bytes unsigned: 5 becomes 05, and -1
        // becomes ff.
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
