package com.melrizo.player.vo;

/**
 * Content that may hold video, which the screen refreshes on a timer.
 */
public interface Resource {
    /**
     * Device answers with haveVideo exactly as the backend sent it.
     */
    boolean isHaveVideo();
}
