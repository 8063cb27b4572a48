/*
 * Base class for wired and USB devices that all sit on the default MediaRouter route. The
 * subclass's device type is appended to the route id so each device kind gets its own key. The
 * stored product name is shown only while the selected flag is set.
 */
package app.audio.route;

import android.media.AudioManager;
import android.text.TextUtils;

import androidx.mediarouter.media.MediaRouter;

abstract class NamedDeviceRoute extends OutputRoute {
    private final String deviceName;
    private boolean selected;

    protected NamedDeviceRoute(MediaRouter.RouteInfo route, String deviceName) {
        super(route);
        this.deviceName = deviceName;
    }

    @Override
    public String getRouteKey() {
        return route.getId() + "_" + getDeviceType(); /* AudioDeviceInfo constant*/
    }

    @Override
    public String getRouteName() {
        // AudioRouter sets the selected flag only when an HDMI output is present; an empty product
        // name falls back to the route name.
        if (this.selected && !TextUtils.isEmpty(this.deviceName)) {
            return this.deviceName;
        }
        return route.getName();
    }

    abstract public int getDeviceType();

    @Override
    void configureAudio(AudioManager audioManager) {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        route.select();
    }

    public void setSelected(boolean value) {
        selected = value;
    }
}
