package kiosk;

/**
 * Whether a kiosk session is active, and whether the player was playing when it was last saved.
 */
public class KioskState {
    private boolean active;
    private boolean playing;

    public KioskState() {
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Package-private, so only the kiosk package changes it.
     */
    void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
