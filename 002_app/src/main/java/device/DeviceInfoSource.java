package device;

import preferences.AppPreferences;

/**
 * Gives this device's info: its label is the id it is registered under; null before registration.
 */
public class DeviceInfoSource {
    private final AppPreferences settings;

    public DeviceInfoSource(AppPreferences settings) {
        this.settings = settings;
    }

    /**
     * The stored id is read on every call, so a later registration shows without a new source.
     */
    public DeviceInfo get() {
        String id = settings.getDeviceId();
        return id == null ? null : new DeviceInfo(id);
    }
}
