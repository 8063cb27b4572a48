package com.melrizo.player.vo;

/**
 * The features switched on for a device.
 */
public class FeatureRest {
    /** V1 background music: on/off, its asset and how it plays. */
    public boolean backgroundMusic;
    public String backgroundMusicAssetId;
    public boolean backgroundMusicShuffle;
    public boolean backgroundMusicCrossFade;
    /** Plays songs from their URLs instead of downloading them first. */
    public boolean backgroundMusicEnableStream;
    /**
     * This is read through Device.priorityBackgroundMusic(), which treats a missing feature block
     * as off.
     */
    public boolean priorityBackgroundMusic;
    public OptiSoundV2 optisoundV2;
    /** Lockdown: the menu opens only with the password, and the app pins itself. */
    public boolean lockdown;
    /**
     * This is the password that opens the menu while lockdown is on.
     */
    public String lockdownPassword;

    /** V2 background music: an OptiSound playlist. */
    public static class OptiSoundV2 {
        /**
         * The remaining fields name the playlist, the station and the account the V2 music comes
         * from.
         */
        public boolean enabled;
        public String playlistId;
        public boolean shuffle;
        public boolean crossFade;
        public boolean allowExplicit;
        public String stationId;
        public String stationName;
        public String accountId;
        public String massiveMusicUserId;
        public String lastUpdateDate;
    }
}
