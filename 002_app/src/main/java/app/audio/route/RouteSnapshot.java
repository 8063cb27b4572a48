package app.audio.route;

import android.media.AudioManager;

import java.util.List;

/**
 * The outputs found by one refresh of AudioRouter, and which of them plays.
 */
class RouteSnapshot {
    final boolean hasHdmi;
    final boolean hasPhysical;
    private final List<OutputRoute> routes;
    private OutputRoute selectedRoute;

    RouteSnapshot(boolean hasHdmi, boolean hasPhysical, List<OutputRoute> routes, OutputRoute selectedRoute) {
        this.hasHdmi = hasHdmi;
        this.hasPhysical = hasPhysical;
        this.routes = routes;
        this.selectedRoute = selectedRoute;
    }

    List<OutputRoute> getRoutes() {
        return routes;
    }

    OutputRoute getSelectedRoute() {
        return selectedRoute;
    }

    /** Selects the route saved as the user's choice, if it is still offered, and plays through it. */
    void apply(AudioManager audioManager, String savedKey) {
        // There is no break: if several routes share the key, the last one wins. If none matches,
        // the previous selection stays.
        for (OutputRoute route : routes) {
            if (route.getRouteKey().equals(savedKey))
                selectedRoute = route;
        }
        // selectedRoute must not be null here, which needs a match or an initial route.
        selectedRoute.configureAudio(audioManager);
    }

    void select(AudioManager audioManager, OutputRoute route) {
        selectedRoute = route;
        route.configureAudio(audioManager);
    }
}
