/*
 * Tracks the device's audio outputs and keeps the route stored in preferences applied.
 * buildSnapshot merges wired or USB output devices reported by AudioManager (API 23 and up) with
 * MediaRouter's routes into a RouteSnapshot, and applyCurrentRoute rebuilds that snapshot and
 * passes it the stored route key. start registers a device callback whose add and remove events
 * feed a subject. That subject is debounced by two seconds and then, on the main thread, rebuilds
 * the snapshot and notifies listeners; stop tears down both. Until start or a refresh has built a
 * snapshot, the getters return an empty list, null or "".
 */
package app.audio.route;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import androidx.mediarouter.media.MediaRouter;

import com.melrizo.player.App;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import preferences.AppPreferences;
import schedulers.SchedulerProvider;

public class AudioRouter {
    public interface RouteChangeListener {
        void onChanged();
    }

    private final AudioManager audioManager;
    private final MediaRouter mediaRouter;
    private final List<RouteChangeListener> listeners = new ArrayList<>();
    /**
     * Device callbacks push into this subject; the Boolean carried is ignored, only the timing of
     * events matters to the debounce.
     */
    private final PublishSubject<Boolean> changeSubject = PublishSubject.create();
    private final AppPreferences settings = App.getInstance().preferences;
    private final SchedulerProvider mainScheduler = App.getInstance().schedulerProvider;

    /**
     * Replaced as a whole on each applyCurrentRoute, so references taken earlier from getRoutes or
     * getActiveRoute keep describing the older state.
     */
    private RouteSnapshot snapshot;

    private AudioDeviceCallback deviceCallback;

    private Disposable routeSubscription;

    public AudioRouter(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mediaRouter = MediaRouter.getInstance(context);
    }

    /**
     * Reached on the main thread only after two seconds pass with no further device event.
     */
    private void onDelayedChange(Boolean ignored) {
        refresh();
    }

    private void notifyListeners() {
        for (RouteChangeListener listener : listeners)
            listener.onChanged();
    }

    /**
     * Applying comes before notifying so listeners that query the router see the rebuilt snapshot.
     */
    private void refresh() {
        applyCurrentRoute();
        notifyListeners();
    }

    private void applyCurrentRoute() {
        String activeRouteKey = settings.getAudioRouteKey();
        snapshot = buildSnapshot();   // fresh snapshot each time
        snapshot.apply(audioManager, activeRouteKey);
    }

    /**
     * Null and already-registered listeners are skipped, so each listener runs once per change.
     */
    public void addListener(RouteChangeListener listener) {
        if ((listener != null) && !listeners.contains(listener))
            listeners.add(listener);
    }

    public RouteSnapshot buildSnapshot() {
        MediaRouter.RouteInfo defaultRoute = this.mediaRouter.getDefaultRoute();
        List<MediaRouter.RouteInfo> extRoutes = this.mediaRouter.getRoutes();
        boolean hasHdmi = false;
        NamedDeviceRoute physicalRoute = null;

        // Below API 23 no devices are scanned, so physicalRoute stays null and the default route
        // is the only built-in entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_HDMI)
                    hasHdmi = true;

                // the last matching wired or USB device wins
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                    physicalRoute = new WiredHeadsetRoute(defaultRoute, String.valueOf(device.getProductName()));
                else if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                    physicalRoute = new WiredHeadphonesRoute(defaultRoute, String.valueOf(device.getProductName()));
                else if (type == AudioDeviceInfo.TYPE_USB_HEADSET)
                    physicalRoute = new UsbHeadsetRoute(defaultRoute, String.valueOf(device.getProductName()));
            }
        }

        List<OutputRoute> routes = new ArrayList<>();
        OutputRoute selectedRoute;

        if (physicalRoute != null) {
            // The HDMI flag decides whether the wired route reports the device's product name or
            // the route name; for example, wired headphones with HDMI also connected show the
            // product name.
            physicalRoute.setSelected(hasHdmi);
            selectedRoute = physicalRoute;
        } else {
            selectedRoute = new DefaultRoute(defaultRoute);
        }

        // The wired or default route always comes first. A media route that is selected replaces it
        // as selected, and the last such route wins.
        routes.add(selectedRoute);
        for (MediaRouter.RouteInfo route : extRoutes) {
            // The default route is skipped here because it already sits at the front, as either
            // the wired or the default entry.
            if (!route.isDefault()) {
                OutputRoute mediaRoute = new MediaRouteOutput(route);
                if (route.isSelected())
                    selectedRoute = mediaRoute;
                routes.add(mediaRoute);
            }
        }
        return new RouteSnapshot(
                hasHdmi,
                physicalRoute != null,
                routes,
                selectedRoute);
    }

    public List<OutputRoute> getRoutes() {
        // A new empty list is returned on each call when nothing has been built yet.
        return snapshot != null ? snapshot.getRoutes() : new ArrayList<>();
    }

    public OutputRoute getActiveRoute() {
        return snapshot != null ? snapshot.getSelectedRoute() : null;
    }

    public String getActiveRouteName() {
        return snapshot != null ? snapshot.getSelectedRoute().getRouteName() : "";
    }

    public void removeListener(RouteChangeListener listener) {
        if (listener != null)
            this.listeners.remove(listener);
    }

    public void start() {
        // Drops any earlier subscription and device callback so calling start twice doesn't double
        // every refresh.
        if (routeSubscription != null)
            routeSubscription.dispose();

        // A burst of plug and unplug events within two seconds collapses into one refresh;
        // observeOn is needed because debounce emits from its own timer thread.
        routeSubscription = changeSubject
                .debounce(2L, TimeUnit.SECONDS)
                .observeOn(mainScheduler.mainThread())
                .subscribe(this::onDelayedChange);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (deviceCallback != null)
                audioManager.unregisterAudioDeviceCallback(deviceCallback);
            deviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    getChangeSubject(AudioRouter.this).onNext(Boolean.TRUE);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    getChangeSubject(AudioRouter.this).onNext(Boolean.TRUE);
                }
            };
            // Device events are delivered on App.handler's thread and only reach refresh after the
            // debounce.
            audioManager.registerAudioDeviceCallback(deviceCallback, App.handler);
        }
        // Mode and speakerphone are reset before the stored route is applied on top of them.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        applyCurrentRoute();
    }

    /**
     * The snapshot and listeners are kept, so after stop the getters still return the last built
     * state.
     */
    public void stop() {
        if (routeSubscription != null) {
            routeSubscription.dispose();
            routeSubscription = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (deviceCallback != null) {
                audioManager.unregisterAudioDeviceCallback(deviceCallback);
                deviceCallback = null;
            }
        }
    }

    /**
     * The key is saved even with no snapshot yet; the next applyCurrentRoute picks it up from
     * settings.
     */
    public void selectRoute(OutputRoute newRoute) {
        settings.setAudioRouteKey(newRoute.getRouteKey());
        if (snapshot != null) {
            snapshot.select(audioManager, newRoute);
            notifyListeners();
        }
    }

    static PublishSubject getChangeSubject(AudioRouter router) {
        return router.changeSubject;
    }
}
