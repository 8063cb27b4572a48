package com.melrizo.player.util;

/** PLACEHOLDER for the main-screen part's SystemUiHelper: the callback CountdownDialog calls. */
public class SystemUiHelper {
    public interface Callback {
        void onAccept();

        void onDecline();
    }
}
