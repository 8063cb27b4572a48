package com.melrizo.player.vo;

import java.util.List;

/**
 * An OptiSound (V2) playlist as the backend sends it.
 */
public class OptiSoundV2Playlist {
    /**
     * Field names such as _id and AWSS3ID follow the backend's keys as sent.
     */
    public String _id;
    public String name;
    public List<PlaylistAsset> assets;

    public static class PlaylistAsset {
        public String _id;
        /** The track's media key. */
        public String AWSS3ID;
        /** Milliseconds. */
        public double duration;
        public Meta meta;
    }

    public static class Meta {
        /**
         * This is a Boolean, not a boolean, so it stays null when the backend leaves explicit out.
         */
        public Boolean explicit;
        /** The signing source of the track's media key. */
        public String source;
        public String title;
        public String artist;
        public String album;
        public String massiveMusicTrackId;
        public String massiveMusicReleaseId;
    }
}
