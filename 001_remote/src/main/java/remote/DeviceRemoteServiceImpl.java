package remote;

import R4.AppSettings;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.melrizo.player.util.ApiConfig;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.ApiSecure;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.OptiSoundV2Playlist;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.ScheduleItem;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Retrofit-backed implementation of {@link DeviceRemoteService}.
 *
 * <p>Every call follows the same two-phase signed-request pattern:
 * <ol>
 *   <li><b>Sign</b> — build a parameter map and sign it with the configured
 *       access key / secret via {@link SignatureUtil}. This yields an
 *       {@link ApiSecure} (access key id + signature + expiry).</li>
 *   <li><b>Dispatch</b> — pass the secure bundle to the corresponding
 *       {@link DeviceRetrofitApi} / {@link BackgroundMusicApi} /
 *       {@link OptiSoundPlaylistApi} method.</li>
 * </ol>
 *
 * <p>Signing runs lazily when the returned call is subscribed; the signed result
 * is then chained into the Retrofit call.
 *
 * <p><b>Dual signing key:</b> most endpoints sign with the device
 * {@code accessKey}/{@code secretKey}, but {@code findBackgroundMusic} (the
 * {@code getSmallUrl} command) signs with the separate {@code smallUrlAccessKey}/
 * {@code smallUrlSecretKey} pair.
 */
public class DeviceRemoteServiceImpl implements DeviceRemoteService {
    /** Holds the access/secret key pairs and the route suffix segment. */
    private final ApiConfig apiConfig;
    /** Retrofit interface for the large majority of device endpoints. */
    private final DeviceRetrofitApi deviceApi;
    /** Retrofit interface for background-music asset lookup (signed with the small-URL keys). */
    private final BackgroundMusicApi backgroundMusicApi;
    /** Retrofit interface for OptiSound (v2) playlist lookup. */
    private final OptiSoundPlaylistApi optiSoundApi;
    /** Provides the flavor flag consulted by {@link #getAppConfigs} to pick the app-type path segment. */
    private final AppSettings appSettings;

    /** Wires the three APIs, key config, and app settings. */
    public DeviceRemoteServiceImpl(
            ApiConfig apiConfig,
            DeviceRetrofitApi deviceApi,
            BackgroundMusicApi backgroundMusicApi,
            OptiSoundPlaylistApi optiSoundApi,
            AppSettings appSettings
    ) {
        this.apiConfig = apiConfig;
        this.deviceApi = deviceApi;
        this.backgroundMusicApi = backgroundMusicApi;
        this.optiSoundApi = optiSoundApi;
        this.appSettings = appSettings;
    }

    /**
     * Signs {@code params} for {@code command} using the default device
     * access/secret keys from {@code apiConfig}. The returned call emits an
     * {@link ApiSecure} — callers then chain it into the real Retrofit call.
     *
     * <p><b>Note:</b> {@code params} is captured by reference, so its content is
     * read <em>when the returned call is subscribed</em>, not here.
     */
    private Single<ApiSecure> sendRequest(Map<String, String> params, String command) {
        // Every endpoint except findBackgroundMusic goes through here, so changing the keys read
        // here changes the credentials for all device calls at once.
        return lazySignedRequest(params, command, apiConfig.accessKey, apiConfig.secretKey);
    }

    /**
     * Same as {@link #sendRequest(Map, String)} but signs with an arbitrary
     * key/secret pair. Used by {@link #findBackgroundMusic} so that endpoint is
     * signed with the {@code smallUrlAccessKey}/{@code smallUrlSecretKey} pair.
     */
    private Single<ApiSecure> lazySignedRequest(
            Map<String, String> params,
            String command,
            String accessKey,
            String secretKey
    ) {
        // Deferring the sign step means each subscription re-signs, so a retried or resubscribed
        // call gets a fresh expiry instead of one computed when the call object was built.
        return Single.fromCallable(() -> signRequest(params, command, accessKey, secretKey));
    }

    /** Retrofit dispatch for {@link #autoPair}. */
    private SingleSource<DeviceRest> sendAutoPair(AutoPairData data, ApiSecure secure) {
        return deviceApi.autoPairAndroid(
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                data
        );
    }

    /** Retrofit dispatch for {@link #getDeviceByUuid}. */
    private SingleSource<DeviceRestV5> dispatchGetDeviceByUuid(
            String baseUrl,
            String uuid,
            String lastHeartBeat,
            String lastUpdatedDate,
            ApiSecure secure
    ) {
        return deviceApi.getDeviceByUuid(
                baseUrl,
                uuid,
                lastHeartBeat,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                lastUpdatedDate
        );
    }

    /** Retrofit dispatch for {@link #getAppConfigs}. */
    private SingleSource<List<DeviceConfig>> dispatchGetAppConfigs(
            String baseUrl,
            String appType,
            ApiSecure secure
    ) {
        return deviceApi.getAppConfigs(
                baseUrl,
                appType,
                secure.accessKeyId,
                secure.signature,
                secure.expires
        );
    }

    /**
     * Pure signing helper: injects the command name into the parameter map under
     * the {@code Name} key, then signs the whole map with the supplied
     * key/secret via {@link SignatureUtil#sign}, producing the {@link ApiSecure}
     * bundle that Retrofit methods expect.
     */
    private static ApiSecure signRequest(
            Map<String, String> params,
            String command,
            String accessKey,
            String secretKey
    ) {
        // Mutates the caller's map: the command is added under "Name" before signing, so the
        // signed set always includes it. A caller-supplied "Name" entry is overwritten. Because
        // this runs at subscription, any change made to the map before then is signed too.
        params.put("Name", command);
        return SignatureUtil.sign(accessKey, secretKey, params);
    }

    /** Retrofit dispatch for {@link #findAsset}. */
    private SingleSource<List<Assets>> findAssetsById(
            String baseUrl,
            String assetId,
            ApiSecure secure
    ) {
        return deviceApi.getAssets(
                baseUrl,
                assetId,
                secure.accessKeyId,
                secure.signature,
                secure.expires
            );
    }

    /** Returns the first asset in the response, or null when the list is absent/empty. */
    private static Assets firstAsset(List<Assets> response) {
        return response == null || response.isEmpty() ? null : response.get(0);
    }

    /** Retrofit dispatch for {@link #findBackgroundMusic} (small-URL key pair). */
    private SingleSource<BackgroundMusicAsset> findBackgroundMusicAsset(
            String assetId,
            ApiSecure secure
    ) {
        return backgroundMusicApi.getBackgroundMusicAsset(
                assetId,
                secure.accessKeyId,
                secure.signature,
                secure.expires
        );
    }

    /** Retrofit dispatch for {@link #findOptiSoundPlaylist}. */
    private SingleSource<List<OptiSoundV2Playlist>> dispatchFindOptiSoundPlaylist(
            String playlistId,
            ApiSecure secure
    ) {
        return optiSoundApi.getOptiSoundPlaylist(
                playlistId,
                secure.accessKeyId,
                secure.signature,
                secure.expires
        );
    }

    /** Retrofit dispatch for {@link #findPlaylist}. */
    private SingleSource<List<Playlists>> findPlaylists(
            String baseUrl,
            String playlistId,
            ApiSecure secure
    ) {
        return deviceApi.getPlaylists(
                baseUrl,
                playlistId,
                secure.accessKeyId,
                secure.signature,
                secure.expires
        );
    }

    /** Returns the first playlist in the response, or null when the list is absent/empty. */
    private static Playlists firstPlaylist(List<Playlists> response) {
        return response == null || response.isEmpty() ? null : response.get(0);
    }

    /** Retrofit dispatch for {@link #provisionDevice}. */
    private SingleSource<DeviceRest> dispatchProvisionDevice(
            String baseUrl,
            String uuid,
            ProvisioningCfg cfg,
            ApiSecure secure
    ) {
        return deviceApi.provisionDevice(
                baseUrl,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                cfg
        );
    }

    /** Retrofit dispatch for {@link #registerDevice}. */
    private SingleSource<DeviceRest> dispatchRegisterDevice(RegisterDevice request, ApiSecure secure) {
        return deviceApi.registerDevice(
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                request
        );
    }

    /** Retrofit dispatch for {@link #findScheduleItems}. */
    private SingleSource<List<ScheduleItem>> dispatchFindScheduleItems(
            String baseUrl,
            String scheduleId,
            String date,
            ApiSecure secure
    ) {
        return deviceApi.getScheduleItems(
                baseUrl,
                scheduleId,
                date,
                secure.accessKeyId,
                secure.signature,
                secure.expires
        );
    }

    /** Retrofit dispatch for {@link #unpairDevice}. */
    private SingleSource<DeviceRest> dispatchUnpairDevice(String baseUrl, String uuid, ApiSecure secure) {
        return deviceApi.unpairDevice(
                baseUrl,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires
        );
    }

    /** Retrofit dispatch for {@link #updateDeviceFeature}. */
    private SingleSource<DeviceRest> dispatchUpdateDeviceFeature(
            String baseUrl,
            String uuid,
            UpdateDeviceFeature request,
            ApiSecure secure
    ) {
        return deviceApi.updateDeviceFeature(
                baseUrl,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                request
        );
    }

    /** Retrofit dispatch for {@link #updateDeviceInfo}. */
    private SingleSource<DeviceRest> dispatchUpdateDeviceInfo(
            String baseUrl,
            String uuid,
            DeviceInfo info,
            ApiSecure secure
    ) {
        return deviceApi.updateDeviceInfo(
                baseUrl,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                info
        );
    }

    /** Retrofit dispatch for {@link #updateEsperMeta}. */
    private SingleSource<EsperDeviceRes> dispatchUpdateEsperMeta(
            String baseUrl,
            String uuid,
            EsperInfo info,
            ApiSecure secure
    ) {
        return deviceApi.updateEsperMeta(
                baseUrl,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                info
        );
    }

    /** Retrofit dispatch for {@link #updateHeartBeat}. Note {@code hdmiActive} arrives as a {@code "Y"}/{@code "N"} string from the caller. */
    private SingleSource<HeartBeatRes> dispatchUpdateHeartBeat(
            String baseUrl,
            String uuid,
            String lastHeartBeat,
            String hdmiActive,
            ApiSecure secure
    ) {
        return deviceApi.updateHeartBeat(
                baseUrl,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                lastHeartBeat,
                hdmiActive
        );
    }

    /** Retrofit dispatch for {@link #rotateScreen}. */
    private SingleSource<DeviceRest> dispatchRotateScreen(
            String baseUrl,
            String uuid,
            String orientation,
            ApiSecure secure
    ) {
        return deviceApi.rotateScreen(
                baseUrl,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                orientation
        );
    }

    // --- Public API methods -------------------------------------------------
    // Each method builds the signing parameter map, then chains sign →
    // Retrofit dispatch. No HTTP starts until the result is subscribed.

    /** Signs {@code /api/v5.0/autoPairAndroid/{routeSuffix}} over the payload and dispatches autoPairAndroid. */
    @Override
    public Single<DeviceRest> autoPair(AutoPairData pairData) {
        // toMap is called once, now, while signing happens later. The body sent is the live
        // pairData object, so changes made between these two points are sent but not signed.
        return sendRequest(
                pairData.toMap(),
                "/api/v5.0/autoPairAndroid/" + apiConfig.routeSuffix
        ).flatMap(secure -> sendAutoPair(pairData, secure));
    }

    /** Signs {@code findScheduleItemsByIdAndDate/{routeSuffix}} keyed by schedule id + date. */
    @Override
    public Single<List<ScheduleItem>> findScheduleItems(
            String baseUrl,
            String scheduleId,
            String date
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("schedule_id", scheduleId);
        params.put("date", date);
        return sendRequest(
                params,
                "/api/v5.0/findScheduleItemsByIdAndDate/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchFindScheduleItems(
                baseUrl,
                scheduleId,
                date,
                secure
        ));
    }

    /**
     * Signs {@code findAssetById/{routeSuffix}} and unwraps the response list to a
     * single asset — callers receive the first asset (or null), not the list.
     */
    @Override
    public Single<Assets> findAsset(String baseUrl, String assetId) {
        Map<String, String> params = new HashMap<>();
        params.put("asset_id", assetId);
        // A missing or empty response list produces null rather than an error. Whether a null
        // mapped value is allowed depends on r_2.
        return sendRequest(
                params,
                "/api/v5.0/findAssetById/" + apiConfig.routeSuffix
        ).flatMap(secure -> findAssetsById(
                baseUrl,
                assetId,
                secure
        )).map(DeviceRemoteServiceImpl::firstAsset);
    }

    /** Signs {@code rotateScreen/{routeSuffix}} with the requested orientation and device UUID. */
    @Override
    public Single<DeviceRest> rotateScreen(String baseUrl, String uuid, String orientation) {
        Map<String, String> params = new HashMap<>();
        params.put("orientation", orientation);
        params.put("UUID", uuid);
        return sendRequest(
                params,
                "/api/v5.0/rotateScreen/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchRotateScreen(
                baseUrl,
                uuid,
                orientation,
                secure
        ));
    }

    /**
     * Signs the {@code appCfgs} request with an <b>empty</b> parameter map (the
     * app type goes in the URL path, not the signed params). The app-type path
     * segment is {@code "android-dev"} when the flavor flag is 1 and
     * {@code "android-fireos"} otherwise.
     */
    @Override
    public Single<List<DeviceConfig>> getAppConfigs(String baseUrl) {
        // The flavor value picks the app-type path segment: 1 maps to "android-dev", and any other
        // value, including 0 or negatives, maps to "android-fireos". The segment is not in the
        // signed map.
        String appType = appSettings.getFlavor() == 1 ? "android-dev" : "android-fireos";
        return sendRequest(
                new HashMap<>(),
                "/api/v5.0/appCfgs/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchGetAppConfigs(
                baseUrl,
                appType,
                secure
        ));
    }

    /** Signs {@code unpairDevice/{routeSuffix}} for the device UUID. */
    @Override
    public Single<DeviceRest> unpairDevice(String baseUrl, String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("UUID", uuid);

        return sendRequest(
                params,
                "/api/v5.0/unpairDevice/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchUnpairDevice(
                baseUrl,
                uuid,
                secure
        ));
    }

    /** Signs {@code findPlaylistById/{routeSuffix}} for the OptiSound playlist id and dispatches via the OptiSound Retrofit interface. */
    @Override
    public Single<List<OptiSoundV2Playlist>> findOptiSoundPlaylist(String playlistId) {
        Map<String, String> params = new HashMap<>();
        params.put("playlist_id", playlistId);
        // This uses the same command string as findPlaylist; only the Retrofit interface and the
        // base URL handling differ.
        return sendRequest(
                params,
                "/api/v5.0/findPlaylistById/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchFindOptiSoundPlaylist(
                playlistId,
                secure
        ));
    }

    /** Signs {@code provisionDevice/{routeSuffix}} with the config id and UUID, using the provisioning config as the request body. */
    @Override
    public Single<DeviceRest> provisionDevice(String baseUrl, String uuid, ProvisioningCfg cfg) {
        Map<String, String> params = new HashMap<>();
        // A null cfg throws when this line runs, before any deferred call is built.
        params.put("Id", cfg.id);
        params.put("UUID", uuid);
        return sendRequest(
                params,
                "/api/v5.0/provisionDevice/" + apiConfig.routeSuffix
        ).flatMap(secure ->
                dispatchProvisionDevice(
                        baseUrl,
                        uuid,
                        cfg,
                        secure
                )
        );
    }

    /** Signs {@code updateEsperMeta/{routeSuffix}}. The signed params are the esper info map plus a {@code UUID} key; the info object is passed as the request body. */
    @Override
    public Single<EsperDeviceRes> updateEsperMeta(String baseUrl, String uuid, EsperInfo info) {
        // The map returned by toMap is mutated in place by adding UUID here and Name during
        // signing, so toMap must return a mutable map or signing throws.
        final Map<String, String> params = info.toMap();
        params.put("UUID", uuid);
        return sendRequest(
                params,
                "/api/v5.0/updateEsperMeta/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchUpdateEsperMeta(
                baseUrl,
                uuid,
                info,
                secure
        ));
    }

    /** Signs {@code findPlaylistById/{routeSuffix}} and unwraps the response list to the first playlist. */
    @Override
    public Single<Playlists> findPlaylist(String baseUrl, String playlistId) {
        Map<String, String> params = new HashMap<>();
        params.put("playlist_id", playlistId);
        return sendRequest(
                params,
                "/api/v5.0/findPlaylistById/" + apiConfig.routeSuffix
        ).flatMap(secure -> findPlaylists(
                baseUrl,
                playlistId,
                secure
        )).map(DeviceRemoteServiceImpl::firstPlaylist);
    }

    /**
     * Signs the {@code getSmallUrl} command with the <em>small-URL</em> key pair
     * ({@code smallUrlAccessKey}/{@code smallUrlSecretKey}) — not the device keys —
     * then dispatches the background-music Retrofit call.
     */
    @Override
    public Single<BackgroundMusicAsset> findBackgroundMusic(String assetId) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", assetId);
        // The small-URL key pair is used here. The command "getSmallUrl" is a bare name rather
        // than an API path like the other calls.
        return lazySignedRequest(
                params,
                "getSmallUrl",
                apiConfig.smallUrlAccessKey,
                apiConfig.smallUrlSecretKey
        ).flatMap(secure -> findBackgroundMusicAsset(
                assetId,
                secure
        ));
    }

    /**
     * Converts the hdmi boolean to the {@code "Y"}/{@code "N"} wire string, signs
     * {@code updateHeartBeat/{routeSuffix}}, and dispatches with the timestamp and flag.
     */
    @Override
    public Single<HeartBeatRes> updateHeartBeat(
            String baseUrl,
            String uuid,
            boolean hdmiActive,
            String lastHeartBeat
    ) {
        // The wire form is a single letter: true becomes "Y" and false becomes "N". The same
        // string is both signed and sent as a form field, so both must stay identical.
        String hdmiActiveStr = hdmiActive ? "Y" : "N";
        Map<String, String> params = new HashMap<>();
        params.put("lastHeartBeat", lastHeartBeat);
        params.put("UUID", uuid);
        params.put("hdmiActive", hdmiActiveStr);
        // lastHeartBeat is both signed and sent as a form field; a null value puts a null entry
        // into the signed map.
        return sendRequest(
                params,
                "/api/v5.0/updateHeartBeat/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchUpdateHeartBeat(
                baseUrl,
                uuid,
                lastHeartBeat,
                hdmiActiveStr,
                secure
        ));
    }

    /** Signs the {@code getDeviceByUUID} command (without the route suffix) and dispatches the device lookup. */
    @Override
    public Single<DeviceRestV5> getDeviceByUuid(
            String baseUrl,
            String uuid,
            String lastHeartBeat,
            String lastUpdatedDate
    ) {
        // lastHeartBeat is not signed here even though it is sent as a path segment; only
        // lastUpdatedDate and UUID, plus Name, are signed.
        Map<String, String> params = new HashMap<>();
        params.put("lastUpdatedDate", lastUpdatedDate);
        params.put("UUID", uuid);
        // Unlike the other commands, this one has no route suffix, so changing routeSuffix does
        // not affect its signature.
        return sendRequest(
                params,
                "/api/v5.0/getDeviceByUUID"
        ).flatMap(secure -> dispatchGetDeviceByUuid(
                baseUrl,
                uuid,
                lastHeartBeat,
                lastUpdatedDate,
                secure
        ));
    }

    /** Signs {@code updateDeviceFeature/{routeSuffix}}. Signed params are {@code feature.toMap()} plus a {@code UUID} key; the same feature object is also passed as the request body. */
    @Override
    public Single<DeviceRest> updateDeviceFeature(
            String baseUrl,
            String uuid,
            UpdateDeviceFeature feature
    ) {
        // Same rule as the other toMap callers: the map must be mutable, since UUID and Name are
        // put into it.
        Map<String, String> params = feature.toMap();
        params.put("UUID", uuid);
        return sendRequest(params, "/api/v5.0/updateDeviceFeature/" + apiConfig.routeSuffix)
                .flatMap(secure -> dispatchUpdateDeviceFeature(
                        baseUrl,
                        uuid,
                        feature,
                        secure
                ));
    }

    /** Signs {@code updateDeviceInfo/{routeSuffix}}. Signed params are {@code info.toMap()} plus a {@code UUID} key; the same info object is also passed as the request body. */
    @Override
    public Single<DeviceRest> updateDeviceInfo(String baseUrl, String uuid, DeviceInfo info) {
        // The info object is sent as the body while its map form plus UUID is what gets signed, so
        // the two must describe the same fields for the signature to match.
        Map<String, String> params = info.toMap();
        params.put("UUID", uuid);
        return sendRequest(
                params,
                "/api/v5.0/updateDeviceInfo/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchUpdateDeviceInfo(
                baseUrl,
                uuid,
                info,
                secure
        ));
    }

    /** Signs {@code registerDevice/{routeSuffix}} and dispatches with the registration payload as the body. */
    @Override
    public Single<DeviceRest> registerDevice(RegisterDevice request) {
        return sendRequest(
                request.toMap(),
                "/api/v5.0/registerDevice/" + apiConfig.routeSuffix
        ).flatMap(secure -> dispatchRegisterDevice(
                request,
                secure
        ));
    }
}
