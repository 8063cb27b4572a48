package com.melrizo.player.vo;

import java.util.Map;

/** Pairs a device with an account, by pairing code or by its pre-provisioned hardware id. */
public class AutoPairData {
    public String uuid;
    public String code;
    public String hwid;

    /**
     * The signed form: only the non-null fields among uuid, code and hwid.
     */
    public Map<String, String> toMap() {
        return BodyMap.of(this);
    }
}
