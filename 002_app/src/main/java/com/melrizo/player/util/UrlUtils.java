package com.melrizo.player.util;

public final class UrlUtils {
    private UrlUtils() {
    }

    /** True for a full http(s) URL; anything else is a media key that must be signed first. */
    public static boolean isDirectUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
