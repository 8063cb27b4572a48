package com.melrizo.player.vo;

/**
 * Why the app was (re)started, passed as the "launch_reason" extra.
 */
public enum LaunchReason {
    /**
     * The value is the string put in the launch_reason extra, not the constant's name.
     */
    DEBUG("debug");

    private final String value;

    LaunchReason(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
