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

    /** getDefaultRoute */
    public RouteInfo b() {
        return new RouteInfo(router, router.getDefaultRoute());
    }

    /** getRoutes */
    public List<RouteInfo> f() {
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

        /** getId: the default route's fixed id, else one derived from the route's name */
        public String d() {
            return n() ? "DEFAULT_ROUTE" : "ROUTE_" + Integer.toHexString(f().hashCode());
        }

        /** getName */
        public String f() {
            return String.valueOf(route.getName());
        }

        /** select */
        public void z() {
            router.selectRoute(TYPE, route);
        }

        /** isDefault */
        public boolean n() {
            return route == router.getDefaultRoute();
        }

        /** isSelected */
        public boolean u() {
            return route == router.getSelectedRoute(TYPE);
        }
    }
}
