package com.melrizo.player.vo;

/** The heart-beat as the backend recorded it. */
public class HeartBeatRes {
    public String lastHeartBeat;
    /**
     * Held as text, so whatever form the backend sends deserializes.
     */
    public String hdmiActive;
}
