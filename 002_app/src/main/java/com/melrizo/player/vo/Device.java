package com.melrizo.player.vo;

/**
 * The device as the backend describes it (read with Gson; DeviceRest extends it).
 */
public class Device implements Resource {
    /**
     * This may be null. priorityBackgroundMusic() reads it without failing on null.
     */
    public FeatureRest feature;
    /** True when devices play their music on one shared timeline. */
    public boolean syncPlay;
    /** The account administers this device from the backend. */
    public boolean adminMode;
    /** The content assigned to the device holds video. */
    public boolean haveVideo;

    public boolean priorityBackgroundMusic() {
        // A missing feature block counts as no priority background music.
        return feature != null && feature.priorityBackgroundMusic;
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    @Override
    public boolean isHaveVideo() {
        return haveVideo;
    }
}
