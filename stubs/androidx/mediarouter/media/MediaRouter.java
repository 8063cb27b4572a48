// Stand-in for androidx.mediarouter's MediaRouter (not served by Maven Central): hands on to the
// framework's android.media.MediaRouter for its live-audio routes.
package androidx.mediarouter.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    private static final int TYPE = android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO;

    private final android.media.MediaRouter router;

    private MediaRouter(android.media.MediaRouter router) {
        this.router = router;
    }

    public static MediaRouter getInstance(Context context) {
        return new MediaRouter((android.media.MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE));
    }

    public RouteInfo getDefaultRoute() {
        return new RouteInfo(router, router.getDefaultRoute());
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> routes = new ArrayList<>();
        for (int i = 0; i < router.getRouteCount(); i++)
            routes.add(new RouteInfo(router, router.getRouteAt(i)));
        return routes;
    }

    public static final class RouteInfo {
        private final android.media.MediaRouter router;
        private final android.media.MediaRouter.RouteInfo route;

        RouteInfo(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo route) {
            this.router = router;
            this.route = route;
        }

        /** The default route's fixed id, else one derived from the route's name. */
        public String getId() {
            // Ids of routes other than the default come from the hash of the name, so two routes
            // with the same name share an id in this stub, unlike androidx, whose route ids are
            // unique.
            return isDefault() ? "DEFAULT_ROUTE" : "ROUTE_" + Integer.toHexString(getName().hashCode());
        }

        public String getName() {
            return String.valueOf(route.getName());
        }

        public void select() {
            router.selectRoute(TYPE, route);
        }

        public boolean isDefault() {
            return route == router.getDefaultRoute();
        }

        public boolean isSelected() {
            return route == router.getSelectedRoute(TYPE);
        }
    }
}
