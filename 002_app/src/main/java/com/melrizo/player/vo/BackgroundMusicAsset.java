package com.melrizo.player.vo;

import java.util.List;

/**
 * A background music playlist: V1 as the backend sends it, V2 converted from an OptiSound playlist.
 */
public class BackgroundMusicAsset {
    public String assetId;
    public String playlistName;
    public String lastUpdated;
    public List<Item> songs;

    public static class Item {
        /** A direct URL, or a media key that is signed before use. */
        public String path;
        public String trackAssetId;
        /**
         * This holds the track details, of the same type a V2 playlist asset carries.
         */
        public OptiSoundV2Playlist.Meta meta;
        public ItemMeta metadata;
    }

    /**
     * The length is a double in milliseconds, like a V2 asset's duration.
     */
    public static class ItemMeta {
        /** Song length in milliseconds. */
        public double length;
    }
}
