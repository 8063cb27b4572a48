package com.melrizo.player.vo;

/** The backend's answer to an Esper update. */
public class EsperDeviceRes {
    /**
     * The Esper device id as the backend returns it.
     */
    public String esperDeviceId;
}
