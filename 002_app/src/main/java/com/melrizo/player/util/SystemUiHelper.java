package com.melrizo.player.util;

import android.view.View;

/**
 * Keeps the screen's answer to the autoplay prompt and the action that hides the system bars again;
 * as a visibility listener it runs that action when the bars come back.
 */
public class SystemUiHelper implements View.OnSystemUiVisibilityChangeListener {
    /** The answer to the autoplay prompt. */
    public interface Callback {
        void onAccept();

        void onDecline();
    }

    /** Hides the system bars again. */
    public interface Listener extends Runnable {
    }

    private Callback callback;
    private Listener listener;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && listener != null) {
            listener.run();
        }
    }
}
