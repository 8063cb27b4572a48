package app.audio.route;

import android.media.AudioDeviceInfo;

import androidx.mediarouter.media.MediaRouter;

/**
 * Wired headset output on the default route, whose key and device type use the wired headset
 * constant.
 */
public class WiredHeadsetRoute extends NamedDeviceRoute {

    protected WiredHeadsetRoute(MediaRouter.RouteInfo route, String deviceName) {
        super(route, deviceName);
    }

    @Override
    public int getDeviceType() {
        return AudioDeviceInfo.TYPE_WIRED_HEADSET;
    }
}
