package com.melrizo.player.vo;

/**
 * What a player fragment plays: a playlist, or else a single asset.
 */
public class PlayerData {
    public Playlists playlist;
    public Assets asset;

    /**
     * Both fields start null until they are set.
     */
    public PlayerData() {
    }
}
