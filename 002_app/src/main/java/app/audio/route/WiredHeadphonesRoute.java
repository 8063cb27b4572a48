package app.audio.route;

import android.media.AudioDeviceInfo;

import androidx.mediarouter.media.MediaRouter;

/**
 * Wired headphone output on the default route, whose key and device type use the wired headphones
 * constant.
 */
public class WiredHeadphonesRoute extends NamedDeviceRoute {

    protected WiredHeadphonesRoute(MediaRouter.RouteInfo route, String deviceName) {
        super(route, deviceName);
    }

    @Override
    public int getDeviceType() {
        return AudioDeviceInfo.TYPE_WIRED_HEADPHONES;
    }
}
