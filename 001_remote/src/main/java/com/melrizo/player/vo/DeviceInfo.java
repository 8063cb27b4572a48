package com.melrizo.player.vo;

import java.util.Map;

/** Device facts sent to the backend; unset fields are left out of the body. */
public class DeviceInfo {
    public Integer volume;
    public String localAppVersion;
    public String timezone;
    public String serialNo;
    public Boolean isVolumeFixed;
    public Boolean isPowerDisable;
    public Long usedStorage;
    public Long availableStorage;
    public Long totalMem;
    public String typeBuild;
    public String browser;
    public String browserVersion;
    public String deviceTime;
    public String macAddress;
    public Integer pollingInterval;
    public Integer heartbeatInterval;

    /**
     * The fields are boxed so an unset value stays null. Gson then leaves it out of both the body
     * and the signed map.
     */
    public Map<String, String> toMap() {
        return BodyMap.of(this);
    }
}
