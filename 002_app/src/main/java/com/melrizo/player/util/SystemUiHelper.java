package com.melrizo.player.util;

/**
 * Keeps the screen's answer to the autoplay prompt and the action that hides the system bars again.
 */
public class SystemUiHelper {
    /** The answer to the autoplay prompt. */
    public interface Callback {
        void onAccept();

        void onDecline();
    }

    /** Hides the system bars again. */
    public interface Listener extends Runnable {
    }

    /**
     * Only the latest callback and listener are kept; setting one again replaces it, and both are
     * null until set.
     */
    private Callback callback;
    private Listener listener;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
