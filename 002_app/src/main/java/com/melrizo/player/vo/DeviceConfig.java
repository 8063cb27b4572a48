package com.melrizo.player.vo;

/**
 * The app configuration the backend sends (getAppConfigs).
 */
public class DeviceConfig {
    /** Milliseconds between background music asset loads. */
    public long backgroundMusicAppPollingInterval = 15 * 60 * 1000L;
    /** Milliseconds before a failed background music asset load is tried again. */
    public long backgroundMusicAppEnsurePollingInterval = 60 * 1000L;
    /** The app version devices are to run, and how to apply it; null when none is set. */
    public AutoUpdate autoUpdate;
}
