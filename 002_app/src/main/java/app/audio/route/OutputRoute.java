/*
 * Common base for every output the router lists: each wraps one MediaRouter route and supplies a
 * persisted key, a display name and the AudioManager setup that makes it active.
 */
package app.audio.route;

import android.media.AudioManager;

import androidx.mediarouter.media.MediaRouter;

public abstract class OutputRoute {
    protected final MediaRouter.RouteInfo route;

    protected OutputRoute(MediaRouter.RouteInfo route) {
        this.route = route;
    }

    public abstract String getRouteKey();
    public abstract String getRouteName();
    abstract void configureAudio(AudioManager audioManager);
}
