package com.melrizo.player.vo;

import java.util.List;

/**
 * PLACEHOLDER (screenparts branch): the remote part's playlist body replaces it at the merge.
 */
public class Playlists {
    public List<Assets> assets;
}
