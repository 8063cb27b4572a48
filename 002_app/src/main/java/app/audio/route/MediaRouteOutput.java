/*
 * Wraps a non-default MediaRouter route, keyed by the bare route id; applying it resets audio mode
 * and speakerphone and then selects the route.
 */
package app.audio.route;

import android.media.AudioManager;

import androidx.mediarouter.media.MediaRouter;

public class MediaRouteOutput extends OutputRoute {

    protected MediaRouteOutput(MediaRouter.RouteInfo route) {
        super(route);
    }

    @Override
    public String getRouteKey() {
        return route.getId();
    }

    @Override
    public String getRouteName() {
        return route.getName();
    }

    @Override
    void configureAudio(AudioManager audioManager) {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        route.select();
    }
}
