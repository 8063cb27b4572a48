package com.melrizo.player.util;

/**
 * Why the screen's content is reloaded, posted to the view model's refreshEvent for the players.
 */
public class RefreshEvents {
    /**
     * Observers tell events apart by these values, so they must stay distinct.
     */
    public static final int LAYOUT_CHANGED = 0;
    public static final int CLOCK_CHANGED = 1;

    public final int type;

    /**
     * Private, so type is always one of the constants given by the two factories.
     */
    private RefreshEvents(int type) {
        this.type = type;
    }

    /** The screen's size, orientation or display settings changed. */
    public static RefreshEvents layoutChanged() {
        return new RefreshEvents(LAYOUT_CHANGED);
    }

    /** The time zone changed. */
    public static RefreshEvents clockChanged() {
        return new RefreshEvents(CLOCK_CHANGED);
    }
}
