/*
 * Each method forwards to the matching DeviceRemoteService call and returns its untyped Single
 * unchanged. Most calls pass baseUrl(), which is read at call time, so a changed URL preference
 * takes effect without a new instance. The registration and auto-pair calls take no base URL. The
 * class holds no state beyond its two references.
 */
package com.melrizo.player.data.remote;

import com.melrizo.player.util.TimeUtils;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.util.Collections;

import io.reactivex.Single;
import remote.BaseUrlStore;
import remote.DeviceRemoteService;

/**
 * The fallback path of RequestProxy: each call is the DeviceRemoteService call of the same
 * purpose, sent to the store's base URL, with the player id as the device uuid.
 */
public class RestDataDomain {
    private final DeviceRemoteService service;
    private final BaseUrlStore baseUrlStore;

    public RestDataDomain(DeviceRemoteService service, BaseUrlStore baseUrlStore) {
        this.service = service;
        this.baseUrlStore = baseUrlStore;
    }

    /**
     * This is the store's first configured URL, read on every call; the saved URL and the failure
     * marks are not consulted.
     */
    private String baseUrl() {
        return baseUrlStore.defaultBaseUrl();
    }

    public Single updateDeviceFeature(String playerId, UpdateDeviceFeature feature) {
        return service.updateDeviceFeature(baseUrl(), playerId, feature);
    }

    /** The heart-beat of a running player, which shows on its display, stamped with the device time. */
    public Single sendHeartBeat(String playerId, boolean isFetchAppInfo) {
        // The device time is captured when this method runs; the service call always receives true
        // for its flag.
        return service.updateHeartBeat(baseUrl(), playerId, true, TimeUtils.getDeviceTime());
    }

    public Single getDevice(String playerId) {
        // The lookup is by uuid, with the player id as the uuid and the device time passed
        // alongside.
        return service.getDeviceByUuid(baseUrl(), playerId, TimeUtils.getDeviceTime(), null);
    }

    public Single registerDevice(RegisterDevice registerDevice) {
        // Unlike most calls here, registration takes no base URL argument.
        return service.registerDevice(registerDevice);
    }

    public Single updateProvisioningCfg(String playerId, ProvisioningCfg cfg) {
        return service.provisionDevice(baseUrl(), playerId, cfg);
    }

    public Single autoPair(AutoPairData data) {
        return service.autoPair(data);
    }

    public Single registerV5(String playerId, String uuid, String hwid) {
        // Only uuid and hwid are set; secret and renewSecret stay null.
        RegisterDevice device = new RegisterDevice();
        device.uuid = uuid;
        device.hwid = hwid;
        return service.registerDevice(device);
    }

    public Single loadConfig() {
        return service.getAppConfigs(baseUrl());
    }

    /** The app's asset, as a list like the primary path's. */
    public Single fetchAssetList(String playerId, String appId) {
        // singletonList wraps the one found asset, so callers receive a one-element list.
        return service.findAsset(baseUrl(), appId).map(Collections::singletonList);
    }

    public Single fetchAsset(String assetId) {
        return service.findAsset(baseUrl(), assetId);
    }

    public Single loadPlayerInfo(String playerId) {
        // Both loadPlayerInfo and loadPlayerState resolve to the same device lookup.
        return getDevice(playerId);
    }

    public Single loadPlayerState(String playerId) {
        return getDevice(playerId);
    }

    public Single fetchPlaylist(String playlistId) {
        return service.findPlaylist(baseUrl(), playlistId);
    }

    public Single updateDeviceInfo(String playerId, DeviceInfo info) {
        return service.updateDeviceInfo(baseUrl(), playerId, info);
    }

    /** Pairing by code is an auto-pair carrying the code. */
    public Single pair(String playerId, String code) {
        AutoPairData data = new AutoPairData();
        // The player id becomes the pairing uuid; hwid stays null, so only the code identifies the
        // pairing.
        data.uuid = playerId;
        data.code = code;
        return service.autoPair(data);
    }

    public Single updateEsperInfo(String playerId, EsperInfo info) {
        return service.updateEsperMeta(baseUrl(), playerId, info);
    }

    public Single rotateScreen(String playerId, String orientation) {
        return service.rotateScreen(baseUrl(), playerId, orientation);
    }
}
