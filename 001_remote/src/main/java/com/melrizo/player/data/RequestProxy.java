/*
 * Fetches and updates device, heartbeat, asset and playlist data through a primary API client, and
 * falls back to the remote data domain when a call fails. Most calls parse the JSON body with one
 * shared Gson instance. If the API call or that parsing fails, the same request is re-issued to
 * the domain keyed by player id. Fetched assets and playlists are then expanded recursively:
 * split-screen zones, kiosk content and trigger rules are filled in place with their own fetched
 * assets or playlists. Registration goes only through the domain and retries with fresh UUIDs when
 * the server reports a record owned by another device.
 */
package com.melrizo.player.data;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import android.content.Context;
import android.text.TextUtils;

import api.PlayerApi;

import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.TimeUtils;
import com.melrizo.player.util.StorageUtils;
import com.melrizo.player.util.SystemUtils;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.BrowserInfo;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.TriggerRule;
import com.melrizo.player.vo.UpdateDeviceFeature;
import com.melrizo.player.vo.Zone;

import identity.IdentityChecker;
import identity.UuidGenerator;

import java.lang.reflect.Type;
import java.util.List;

import logging.CrashLogger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.R;

public class RequestProxy {
    private final PlayerApi api;
    private final RestDataDomain domain;
    private final Gson gson;
    private final UuidGenerator uuidGenerator;
    private final IdentityChecker identityChecker;
    private final CrashLogger logger;
    private final Context context;
    private final DeviceRegistrar registrar;

    /**
     * Gson is created here rather than injected, and every parse method in the class reuses this
     * one instance.
     */
    public RequestProxy(Context context, RestDataDomain domain, PlayerApi api, UuidGenerator uuidGenerator, IdentityChecker identityChecker, DeviceRegistrar registrar, CrashLogger logger) {
        gson = new Gson();
        this.context = context;
        this.domain = domain;
        this.api = api;
        this.uuidGenerator = uuidGenerator;
        this.identityChecker = identityChecker;
        this.registrar = registrar;
        this.logger = logger;
    }

    public Single updateDeviceFeature(final String playerId, final UpdateDeviceFeature feature) {
        // onErrorResumeNext sits after map, so a parse failure triggers the domain fallback just
        // as a network error does; the Throwable is passed on but the fallback ignores it.
        return api.updateDeviceFeature(feature)
            .map(body -> {
                DeviceRest rest = parseDeviceRestJson(body);
                return rest;
            })
            .onErrorResumeNext(e -> {
                return fallbackUpdateFeature(playerId, feature, (Throwable) e);
            });
    }

    private SingleSource fallbackUpdateFeature(String playerId, UpdateDeviceFeature feature, Throwable e) {
        return domain.updateDeviceFeature(playerId, feature);
    }

    private static DeviceInfo buildVolumeInfo(int volume) {
        DeviceInfo info = new DeviceInfo();
        info.volume = volume;
        return info;
    }

    /**
     * A null value yields "null". If the hash is null the result is "?". Otherwise it is at most
     * the first 12 characters of the hash, so an 8-character hash is returned whole.
     */
    static String abbreviateForLog(String value) {
        if (value == null) {
            return "null";
        }
        String hash = SystemUtils.hash(value);
        return hash != null ? hash.substring(0, Math.min(12, hash.length())) : "?";
    }

    public Single sendHeartBeat(String playerId, boolean isFetchAppInfo) {
        // Same pattern as updateDeviceFeature: the API call takes only the flag, and the fallback
        // adds the player id for the domain.
        return api.sendHeartBeat(isFetchAppInfo)
            .map(body -> {
                return parseHeartBeat(body);
            })
            .onErrorResumeNext(e -> {
                return fallbackWithFlag(playerId, isFetchAppInfo, (Throwable) e);
            });
    }

    private HeartBeatRes parseHeartBeat(JSONObject body) {
        return gson.fromJson(body.toString(), HeartBeatRes.class);
    }

    private SingleSource fallbackWithFlag(String playerId, boolean isFetchAppInfo, Throwable e) {
        return domain.sendHeartBeat(playerId, isFetchAppInfo);
    }

    public Single getDevice(final String playerId) {
        // The API call carries no player id, but the domain fallback needs one, so callers must
        // still pass it.
        return api.getDevice()
            .map(body -> {
                DeviceRest rest = parseDeviceRestBody(body);
                return rest;
            })
            .onErrorResumeNext(e -> {
                return fallbackDevice(playerId, (Throwable) e);
            });
    }

    private DeviceRest parseDeviceRestBody(JSONObject body) {
        return gson.fromJson(body.toString(), DeviceRest.class);
    }

    private SingleSource fallbackDevice(String playerId, Throwable e) {
        return domain.getDevice(playerId);
    }

    /**
     * defer delays building the chain until subscription, so each subscription, including each
     * recursive retry, runs registerWithRetry again and gets a new secret.
     */
    Single registerDeviceAttempt(String uuid, boolean renewSecret, int retryCount) {
        return Single.defer(() -> registerWithRetry(uuid, renewSecret, retryCount));
    }

    // Each attempt sends a fresh secret; the server echoes it back when the record is ours.
    private SingleSource registerWithRetry(final String uuid, final boolean renewSecret, final int retryCount) {
        // The secret is generated inside the deferred call, so it is fixed for this attempt and
        // compared with the secret in the server's reply.
        final String secret = SystemUtils.generateSecret();
        return registerDevice(uuid, secret, renewSecret)
            .flatMap(rest -> {
                return resolveUuidCollision(secret, retryCount, uuid, renewSecret, (DeviceRest) rest);
            });
    }

    /**
     * A reply counts as ours if it echoes the secret we sent, or if the current identity check
     * matches the returned record; either way the record is emitted unchanged.
     */
    private SingleSource resolveUuidCollision(String secret, int retryCount, String uuidUsed, boolean renewSecret, DeviceRest res) {
        if (secret.equals(res.secret)) {
            return Single.just(res);
        }
        if (identityChecker.current().matches(res)) {
            return Single.just(res);
        }
        // The UUID belongs to another device: give up after two regenerated UUIDs.
        if (retryCount >= 2) {
            // Before the error is emitted, the failure is logged and recorded with hashed ids
            // only.
            UuidCollisionExhaustedException err = new UuidCollisionExhaustedException(uuidUsed, res._id);
            logger.log("uuid_regen_exhausted uuidHash=" + abbreviateForLog(uuidUsed) + " foreignIdHash=" + abbreviateForLog(res._id));
            logger.recordException(err);
            return Single.error(err);
        }
        // The retry reuses renewSecret but not the old UUID; only the new UUID's hash appears in
        // the log.
        String newUuid = uuidGenerator.generate();
        int nextRetry = retryCount + 1;
        logger.log("uuid_regen attempt=" + nextRetry + " oldHash=" + abbreviateForLog(uuidUsed) + " newHash=" + abbreviateForLog(newUuid));
        return registerDeviceAttempt(newUuid, renewSecret, nextRetry);
    }

    /**
     * Registration has no API path or fallback: the request body is built lazily on subscribe
     * through the registrar and sent straight to the domain.
     */
    private Single registerDevice(String uuid, String secret, boolean renewSecret) {
        return Single.fromCallable(() -> {
            return buildRegisterDevice(uuid, secret, renewSecret);
        }).flatMap(registerDevice -> {
            return domain.registerDevice((RegisterDevice) registerDevice);
        });
    }

    private RegisterDevice buildRegisterDevice(String uuid, String secret, boolean renewSecret) {
        return registrar.createRegisterDevice(uuid, secret, renewSecret);
    }

    /**
     * Goes only to the domain; there is no API attempt for provisioning config or auto-pairing.
     */
    public Single updateProvisioningCfg(String playerId, ProvisioningCfg optiCfg) {
        return domain.updateProvisioningCfg(playerId, optiCfg);
    }

    public Single autoPair(AutoPairData autoPairData) {
        return domain.autoPair(autoPairData);
    }

    public Single registerV5(final String playerId, final String uuid, final String hwid) {
        // The V5 API call takes only the uuid and hwid, while the fallback also sends the player
        // id to the domain.
        return api.registerV5(uuid, hwid)
            .map(body -> {
                DeviceRestV5 rest = parseDeviceRestV5(body);
                return rest;
            })
            .onErrorResumeNext(e -> {
                return fallbackRegistration(playerId, uuid, hwid, (Throwable) e);
            });
    }

    private DeviceRestV5 parseDeviceRestV5(JSONObject body) {
        return gson.fromJson(body.toString(), DeviceRestV5.class);
    }

    private SingleSource fallbackRegistration(String playerId, String uuid, String hwid, Throwable e) {
        return domain.registerV5(playerId, uuid, hwid);
    }

    /**
     * Entry point for registration: every chain starts at retry count 0, so the collision check
     * allows two regenerations.
     */
    public Single register(String uuid, boolean renewSecret) {
        return registerDeviceAttempt(uuid, renewSecret, 0);
    }

    public Single loadConfig() {
        return domain.loadConfig();
    }

    public Single fetchAssetList(final String playerId, final String appId) {
        // The list is returned as parsed; unlike fetchAsset, its entries are not expanded with
        // nested assets or playlists.
        return api.fetchAssetList(playerId, appId)
            .map(body -> {
                List assets = parseAssetList(body);
                return assets;
            })
            .onErrorResumeNext(e -> {
                return fallbackAssetList(playerId, appId, e);
            });
    }

    private SingleSource fallbackAssetList(String playerId, String appId, Throwable e) {
        return domain.fetchAssetList(playerId, appId);
    }

    private List parseAssetList(JSONArray body) {
        // A TypeToken keeps the generic element type, so Gson builds Assets objects for the list
        // elements.
        Type sType = new TypeToken<List<Assets>>() {}.getType();
        List assets = gson.fromJson(body.toString(), sType);
        return assets;
    }

    public Single fetchAsset(final String assetId) {
        // The flatMap comes after the fallback, so nested content is resolved whether the asset
        // came from the API or from the domain.
        return api.fetchAsset(assetId)
            .map(body -> {
                Assets assets = parseAssets(body);
                return assets;
            })
            .onErrorResumeNext(e -> {
                return fallbackLookup(assetId, (Throwable) e);
            })
            .flatMap(assets -> {
                return resolveAssets((Assets) assets);
            });
    }

    private Assets parseAssets(JSONObject body) {
        return gson.fromJson(body.toString(), Assets.class);
    }

    private SingleSource fallbackLookup(String assetId, Throwable e) {
        return domain.fetchAsset(assetId);
    }

    /**
     * Only one branch runs, in this order: split-screen is checked before app type, so a
     * split-screen asset's kiosk or rule fields are not expanded here.
     */
    private SingleSource resolveAssets(Assets assets) {
        if (assets.isSplitScreen()) {
            return resolveScreenZones(assets);
        }
        if ("interactiveKiosk".equals(assets.mAppType)) {
            return resolveKioskAssets(assets);
        }
        if ("sensor".equals(assets.mAppType) || "ai".equals(assets.mAppType)) {
            return resolveTriggerRules(assets);
        }
        return Single.just(assets);
    }

    /**
     * A null or empty zone list returns the asset unchanged without any requests.
     */
    private Single resolveScreenZones(final Assets assets) {
        List zones = assets.screenZones;
        if (zones == null || zones.isEmpty()) {
            return Single.just(assets);
        }
        return Observable.fromIterable(assets.screenZones)
            .concatMapSingle(zone -> {
                return resolveZone((Zone) zone);
            })
            .toList()
            .map(list -> {
                return keepAssetsWith(assets, (List) list);
            });
    }

    /**
     * The resolved list is discarded because each Zone in it is the same object already held in
     * assets.screenZones, mutated in place by attachZoneAsset or attachZonePlaylist.
     */
    private static Assets keepAssetsWith(Assets assets, List list) {
        return assets;
    }

    private SingleSource resolveZone(final Zone zone) {
        // A zone with type "asset" and a non-empty id recurses through fetchAsset, so a nested
        // split-screen or kiosk asset is expanded too.
        if ("asset".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentAssetId)) {
            return fetchAsset(zone.currentAssetId).map(asset -> {
                return attachZoneAsset(zone, (Assets) asset);
            });
        }
        if ("playlist".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentPlaylistId)) {
            return fetchPlaylist(zone.currentPlaylistId).map(playlist -> {
                return attachZonePlaylist(zone, (Playlists) playlist);
            });
        }
        // Any other type, or a matching type with an empty id, leaves the zone as is.
        return Single.just(zone);
    }

    private static Zone attachZoneAsset(Zone zone, Assets asset) {
        zone.asset = asset;
        return zone;
    }

    private static Zone attachZonePlaylist(Zone zone, Playlists playlist) {
        zone.playlist = playlist;
        return zone;
    }

    /**
     * Kiosk content is chosen by kioskPlayBackType; the fetched asset or playlist is set on the
     * same Assets object that is returned.
     */
    private Single resolveKioskAssets(final Assets assets) {
        if ("asset".equals(assets.kioskPlayBackType) && !TextUtils.isEmpty(assets.currentAssetId)) {
            return fetchAsset(assets.currentAssetId).map(kiosk -> {
                return attachKioskAsset(assets, (Assets) kiosk);
            });
        }
        if ("playlist".equals(assets.kioskPlayBackType) && !TextUtils.isEmpty(assets.currentPlaylistId)) {
            return fetchPlaylist(assets.currentPlaylistId).map(kiosk -> {
                return attachKioskPlaylist(assets, (Playlists) kiosk);
            });
        }
        return Single.just(assets);
    }

    private static Assets attachKioskAsset(Assets assets, Assets kiosk) {
        assets.kioskAsset = kiosk;
        return assets;
    }

    private static Assets attachKioskPlaylist(Assets assets, Playlists kiosk) {
        assets.kioskPlaylist = kiosk;
        return assets;
    }

    /**
     * Used for "sensor" and "ai" apps; rules resolve sequentially and in place, like screen zones.
     */
    private Single resolveTriggerRules(final Assets assets) {
        List rules = assets.triggerRules;
        if (rules == null || rules.isEmpty()) {
            return Single.just(assets);
        }
        return Observable.fromIterable(assets.triggerRules)
            .concatMapSingle(rule -> {
                return resolveRuleAsset((TriggerRule) rule);
            })
            .toList()
            .map(list -> {
                // keepAssets ignores the list because each TriggerRule is mutated in place by
                // attachRuleAsset or attachRulePlaylist.
                return keepAssets(assets, (List) list);
            });
    }

    private static Assets keepAssets(Assets assets, List list) {
        return assets;
    }

    private SingleSource resolveRuleAsset(final TriggerRule rule) {
        // Same selection rules as resolveZone: a non-empty id of the matching type is required,
        // otherwise the rule passes through untouched.
        if ("asset".equals(rule.currentType) && !TextUtils.isEmpty(rule.currentAssetId)) {
            return fetchAsset(rule.currentAssetId).map(ruleAsset -> {
                return attachRuleAsset(rule, (Assets) ruleAsset);
            });
        }
        if ("playlist".equals(rule.currentType) && !TextUtils.isEmpty(rule.currentPlaylistId)) {
            return fetchPlaylist(rule.currentPlaylistId).map(rulePl -> {
                return attachRulePlaylist(rule, (Playlists) rulePl);
            });
        }
        return Single.just(rule);
    }

    private static TriggerRule attachRuleAsset(TriggerRule rule, Assets ruleAsset) {
        rule.asset = ruleAsset;
        return rule;
    }

    private static TriggerRule attachRulePlaylist(TriggerRule rule, Playlists rulePl) {
        rule.playlist = rulePl;
        return rule;
    }

    public Single loadPlayerInfo(final String playerId) {
        return domain.loadPlayerInfo(playerId);
    }

    public Single loadPlayerState(final String playerId) {
        return domain.loadPlayerState(playerId);
    }

    public Single fetchPlaylist(final String playlistId) {
        // The playlist's assets are expanded after either the API result or the domain fallback.
        return api.fetchPlaylist(playlistId)
            .map(body -> {
                Playlists playlists = parsePlaylists(body);
                return playlists;
            })
            .onErrorResumeNext(e -> {
                return fallbackPlaylist(playlistId, e);
            })
            .flatMap(playlists -> {
                return resolvePlaylistAssets((Playlists) playlists);
            });
    }

    private Playlists parsePlaylists(JSONObject body) {
        return gson.fromJson(body.toString(), Playlists.class);
    }

    private SingleSource fallbackPlaylist(String playlistId, Throwable e) {
        return domain.fetchPlaylist(playlistId);
    }

    /**
     * Each asset in the playlist is resolved in order and in place; the playlist object itself is
     * returned.
     */
    private SingleSource resolvePlaylistAssets(final Playlists playlists) {
        List assets = playlists.assets;
        if (assets == null || assets.isEmpty()) {
            return Single.just(playlists);
        }
        return Observable.fromIterable(playlists.assets)
            .concatMapSingle(asset -> {
                return resolveKioskOrSplit((Assets) asset);
            })
            .toList()
            .map(list -> {
                return mergePlaylists(playlists, (List) list);
            });
    }

    private static Playlists mergePlaylists(Playlists playlists, List list) {
        return playlists;
    }

    /**
     * Within a playlist only split-screen and interactive kiosk assets are expanded; sensor and ai
     * assets keep their trigger rules unresolved.
     */
    private SingleSource resolveKioskOrSplit(Assets asset) {
        if (asset.isSplitScreen()) {
            return resolveScreenZones(asset);
        }
        if ("interactiveKiosk".equals(asset.mAppType)) {
            return resolveKioskAssets(asset);
        }
        return Single.just(asset);
    }

    private DeviceRest parseDeviceRestJson(JSONObject body) {
        return gson.fromJson(body.toString(), DeviceRest.class);
    }

    public Single syncDeviceInfo(String playerId, boolean isVolumeFixed) {
        // fromCallable builds the DeviceInfo at subscription time, so values such as deviceTime
        // reflect when the Single is subscribed, not when it was created.
        return Single.fromCallable(() -> {
                DeviceInfo info = buildDeviceInfo(isVolumeFixed);
                return info;
            }).flatMap(info -> {
                return postDeviceInfo(playerId, (DeviceInfo) info);
            });
    }

    private SingleSource postDeviceInfo(final String playerId, final DeviceInfo info) {
        return api.updateDeviceInfo(info)
            .map(body -> {
                DeviceRest rest = parseDeviceRestFromBody(body);
                return rest;
            })
            .onErrorResumeNext(e -> {
                return fallbackDeviceInfo(playerId, info, (Throwable) e);
            });
    }

    /**
     * Gathers device details into a DeviceInfo. Optional values that cannot be read are left at
     * their defaults rather than failing the call.
     */
    private DeviceInfo buildDeviceInfo(boolean isVolumeFixed) {
        boolean isTvDevice = context.getResources().getBoolean(R.bool.is_tv_device);
        DeviceInfo info = new DeviceInfo();
        info.localAppVersion = "5.19.37";
        info.timezone = SystemUtils.getTimezone();
        // A serial number is read only on TV builds; an empty result leaves info.serialNo unset.
        String serialNo = isTvDevice ? SystemUtils.getSerialNumber() : "";
        if (!TextUtils.isEmpty(serialNo)) {
            info.serialNo = serialNo;
        }
        info.isVolumeFixed = isVolumeFixed;
        // Power control is marked disabled whenever the build is not flagged as a TV device.
        info.isPowerDisable = !isTvDevice;
        StorageStat storage = StorageUtils.getStorageStat();
        // When storage stats are unavailable, both storage fields stay at their default values.
        if (storage != null) {
            info.usedStorage = storage.used;
            info.availableStorage = storage.available;
        }
        info.totalMem = StorageUtils.getTotalMemory(context);
        info.typeBuild = context.getString(R.string.type_build);
        BrowserInfo browser = SystemUtils.getBrowserInfo(context);
        if (browser != null) {
            info.browser = browser.name;
            info.browserVersion = browser.version;
        }
        info.deviceTime = TimeUtils.getDeviceTime();
        info.macAddress = NetworkUtils.getMacAddress(context);
        return info;
    }

    private DeviceRest parseDeviceRestFromBody(JSONObject body) {
        return gson.fromJson(body.toString(), DeviceRest.class);
    }

    private SingleSource fallbackDeviceInfo(String playerId, DeviceInfo info, Throwable e) {
        return domain.updateDeviceInfo(playerId, info);
    }

    public Single pair(final String playerId, final String code) {
        // The pairing code goes to the API alone; the player id is used only by the domain
        // fallback.
        return api.pair(code)
            .map(body -> {
                DeviceRest rest = parseDeviceRestPayload(body);
                return rest;
            })
            .onErrorResumeNext(e -> {
                return fallbackPair(playerId, code, (Throwable) e);
            });
    }

    private DeviceRest parseDeviceRestPayload(JSONObject body) {
        return gson.fromJson(body.toString(), DeviceRest.class);
    }

    private SingleSource fallbackPair(String playerId, String code, Throwable e) {
        return domain.pair(playerId, code);
    }

    public Single updateVolume(final String playerId, int volume) {
        // The DeviceInfo sent carries only the volume, with every other field at its default.
        return Single.fromCallable(() -> {
                DeviceInfo vInfo = buildVolumeInfo(volume);
                return vInfo;
            }).flatMap(vInfo -> {
                return updateDeviceInfo(playerId, (DeviceInfo) vInfo);
            });
    }

    private SingleSource updateDeviceInfo(final String playerId, final DeviceInfo info) {
        return api.updateDeviceInfo(info)
            .map(body -> {
                DeviceRest rest = parseDeviceRest(body);
                return rest;
            })
            .onErrorResumeNext(e -> {
                return fallbackDeviceInfoUpdate(playerId, info, (Throwable) e);
            });
    }

    private DeviceRest parseDeviceRest(JSONObject body) {
        return gson.fromJson(body.toString(), DeviceRest.class);
    }

    private SingleSource fallbackDeviceInfoUpdate(String playerId, DeviceInfo info, Throwable e) {
        return domain.updateDeviceInfo(playerId, info);
    }

    public Single updateIntervals(String playerId, int pollingInterval, int heartbeatInterval) {
        // Unlike updateVolume, interval updates skip the API and go straight to the domain with a
        // DeviceInfo holding only the two intervals.
        DeviceInfo info = new DeviceInfo();
        info.pollingInterval = pollingInterval;
        info.heartbeatInterval = heartbeatInterval;
        return domain.updateDeviceInfo(playerId, info);
    }

    public Single updateEsperInfo(String playerId, EsperInfo esperInfo) {
        return domain.updateEsperInfo(playerId, esperInfo);
    }

    public Single rotateScreen(String playerId, String orientation) {
        return domain.rotateScreen(playerId, orientation);
    }
}
