package com.melrizo.player.vo;

import java.util.List;

/** A content asset; split-screen, kiosk and trigger-rule assets name the content they show. */
public class Assets {
    public String _id;
    public String name;
    /** Path or file: URI of the media file. */
    public String url;
    /** Seconds the item shows. */
    public int duration;
    public String mAppType;
    public boolean splitScreen;
    public List<Zone> screenZones;
    public String kioskPlayBackType;
    /**
     * The ids of the kiosk content. RequestProxy resolves them into kioskAsset and kioskPlaylist,
     * which stay null until then.
     */
    public String currentAssetId;
    public String currentPlaylistId;
    public List<TriggerRule> triggerRules;
    /** Filled in by RequestProxy from currentAssetId / currentPlaylistId. */
    public Assets kioskAsset;
    public Playlists kioskPlaylist;

    public boolean isSplitScreen() {
        return splitScreen;
    }
}
