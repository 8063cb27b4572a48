package com.melrizo.player.vo;

import java.util.Map;

/** Registration request: the uuid, the secret of this attempt and the device's identity. */
public class RegisterDevice {
    public String uuid;
    public String secret;
    /**
     * Boxed so that, when unset as in registerV5, it is left out of the body.
     */
    public Boolean renewSecret;
    public String hwid;

    public Map<String, String> toMap() {
        return BodyMap.of(this);
    }
}
