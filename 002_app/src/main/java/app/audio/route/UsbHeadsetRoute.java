package app.audio.route;

import android.media.AudioDeviceInfo;

import androidx.mediarouter.media.MediaRouter;

/**
 * USB headset output on the default route, whose key and device type use the USB headset constant.
 */
public class UsbHeadsetRoute extends NamedDeviceRoute {

    protected UsbHeadsetRoute(MediaRouter.RouteInfo route, String deviceName) {
        super(route, deviceName);
    }

    @Override
    public int getDeviceType() {
        return AudioDeviceInfo.TYPE_USB_HEADSET;
    }
}
