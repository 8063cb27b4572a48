package com.melrizo.player.vo;

/**
 * The display values of the app's configuration that the player fragments apply.
 */
public class AppConfig {
    /** "#rrggbb" behind the content; null keeps the current one. */
    public String backgroundColor;
    /** Images fill the screen instead of fitting inside it. */
    public boolean fitScreen;
}
