package com.melrizo.player.vo;

/**
 * An interactive kiosk session: the page it shows.
 */
public class KioskSession {
    /**
     * This is the address of the page the session shows. The session keeps no other state.
     */
    public String url;
}
