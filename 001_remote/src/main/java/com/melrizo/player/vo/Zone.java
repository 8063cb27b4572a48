package com.melrizo.player.vo;

/** One zone of a split-screen asset, showing an asset or a playlist. */
public class Zone {
    /**
     * The kind of content the zone shows, as the backend sends it.
     */
    public String currentType;
    public String currentAssetId;
    public String currentPlaylistId;
    /** Filled in by RequestProxy. */
    public Assets asset;
    public Playlists playlist;
}
