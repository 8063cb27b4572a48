package com.melrizo.player.vo;

/** The backend's device record. */
public class DeviceRest extends Device {
    public String _id;
    public String uuid;
    /** Only present on the record of the device that holds it. */
    public String secret;
    public String hwid;
    public String accountId;
}
