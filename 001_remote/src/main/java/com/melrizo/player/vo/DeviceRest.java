package com.melrizo.player.vo;

/** The backend's device record. */
public class DeviceRest extends Device {
    public String _id;
    /**
     * The value RestDataDomain sends as the player id.
     */
    public String uuid;
    /** Only present on the record of the device that holds it. */
    public String secret;
    /**
     * Compared with this device's ANDROID_ID by IdentityChecker.Identity.matches.
     */
    public String hwid;
    public String accountId;
    /** What the idle screen shows until content is assigned: the code to pair with, and the name. */
    public String code;
    public String name;
    /** "inactive" when the account is no longer active. */
    public String accountStatus;
    public String timezone;
    /** The content assigned: a playlist, or else an asset. */
    public String currentPlaylistId;
    public String currentAssetId;
    public AppConfig appConfig;
    public PowerByMelriZo poweredBy;
    /** A power-save period, as ISO-8601 instants; the screen sleeps between them. */
    public String powerSaveFrom;
    public String powerSaveUntil;
}
