package com.melrizo.player.vo;

import java.util.List;

/** A signage playlist: the assets it plays in order. */
public class Playlists {
    public String _id;
    /**
     * Played in list order. Gson leaves it null when the answer has no assets.
     */
    public List<Assets> assets;
}
