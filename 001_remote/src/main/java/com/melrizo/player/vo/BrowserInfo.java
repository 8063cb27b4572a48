package com.melrizo.player.vo;

/** The installed WebView's package name and version. */
public class BrowserInfo {
    public final String name;
    /**
     * versionName from the package info. It may be null if the package declares none.
     */
    public final String version;

    public BrowserInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
