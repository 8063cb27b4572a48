package com.melrizo.player.vo;

/** A sensor or ai rule: what the asset shows when the rule triggers. */
public class TriggerRule {
    /**
     * The kind of content the rule shows, as the backend sends it.
     */
    public String currentType;
    public String currentAssetId;
    public String currentPlaylistId;
    /** Filled in by RequestProxy. */
    public Assets asset;
    public Playlists playlist;
}
