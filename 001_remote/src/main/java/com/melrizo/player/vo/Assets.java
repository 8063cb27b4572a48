package com.melrizo.player.vo;

/**
 * PLACEHOLDER (screenparts branch): the remote part's asset body replaces it at the merge. Holds the
 * fields the player fragments read.
 */
public class Assets {
    public String name;
    /** Path or file: URI of the media file. */
    public String url;
    /** Seconds the item shows. */
    public int duration;
}
