package com.melrizo.player.vo;

import java.util.Map;

/** A change to the device's feature flags; unset flags stay as they are. */
public class UpdateDeviceFeature {
    /**
     * Boxed so an unset flag is null and left out of the body and the signature.
     */
    public Boolean lockdown;
    public String lockdownPassword;

    public Map<String, String> toMap() {
        return BodyMap.of(this);
    }
}
