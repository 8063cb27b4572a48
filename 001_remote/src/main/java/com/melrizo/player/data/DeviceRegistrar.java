/*
 * Fills a RegisterDevice from the caller's uuid, secret and renewal flag, plus the hardware id
 * that IdentityChecker reads at the moment of the call.
 */
package com.melrizo.player.data;

import com.melrizo.player.vo.RegisterDevice;

import identity.IdentityChecker;

/** Builds the registration request: the uuid, this attempt's secret and the device's identity. */
public class DeviceRegistrar {
    private final IdentityChecker identityChecker;

    public DeviceRegistrar(IdentityChecker identityChecker) {
        this.identityChecker = identityChecker;
    }

    public RegisterDevice createRegisterDevice(String uuid, String secret, boolean renewSecret) {
        RegisterDevice device = new RegisterDevice();
        device.uuid = uuid;
        device.secret = secret;
        device.renewSecret = renewSecret;
        // The id is read fresh on each call, so it reflects the current ANDROID_ID and may be
        // null.
        device.hwid = identityChecker.current().hwid;
        return device;
    }
}
