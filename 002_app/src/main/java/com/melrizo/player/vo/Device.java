package com.melrizo.player.vo;

/**
 * The device as the backend describes it (read with Gson; DeviceRest extends it).
 */
public class Device {
    public FeatureRest feature;
    /** True when devices play their music on one shared timeline. */
    public boolean syncPlay;

    public boolean priorityBackgroundMusic() {
        return feature != null && feature.priorityBackgroundMusic;
    }
}
