package com.melrizo.player.vo;

/** What a schedule plays in one time slot of a day. */
public class ScheduleItem {
    public String _id;
    public String startTime;
    public String endTime;
    /**
     * Either id is null when the answer leaves it out.
     */
    public String assetId;
    public String playlistId;
}
