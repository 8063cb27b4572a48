package com.melrizo.player.vo;

/**
 * How the user left the player.
 */
public enum UserExitType {
    /**
     * These names are written as they are to the log and to exits.log.
     */
    LEAVE_HINT,
    BACK_PRESSED,
    EXIT_PRESSED
}
