/*
 * Represents the built-in output on the default MediaRouter route, keyed by that route's id plus
 * the built-in speaker type so its key never equals a wired route's key on the same route.
 */
package app.audio.route;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import androidx.mediarouter.media.MediaRouter;

class DefaultRoute extends OutputRoute {

    protected DefaultRoute(MediaRouter.RouteInfo route) {
        super(route);
    }

    @Override
    public String getRouteKey() {
        return route.getId() + "_" + AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
    }

    @Override
    public String getRouteName() {
        return route.getName();
    }

    @Override
    void configureAudio(AudioManager audioManager) {
        route.select();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }
}
