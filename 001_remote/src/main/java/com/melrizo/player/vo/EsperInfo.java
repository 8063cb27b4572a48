package com.melrizo.player.vo;

import java.util.Map;

/** The device's Esper (device management) identifiers. */
public class EsperInfo {
    public String esperDeviceId;
    public String esperEnterpriseId;

    /**
     * The signed form: a null id is left out of the body and the signature.
     */
    public Map<String, String> toMap() {
        return BodyMap.of(this);
    }
}
