package com.melrizo.player.util;

/** PLACEHOLDER (dialogs branch only) for the remote part's SystemUtils: the member SystemInfoDialog calls. */
public class SystemUtils {
    public static String getSerialNumber() {
        return "";
    }
}
