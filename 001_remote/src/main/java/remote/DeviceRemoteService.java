package remote;

import io.reactivex.Single;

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

import java.util.List;

/**
 * The facade the data layer uses for device↔backend REST traffic.
 *
 * <p>Methods split into three groups:
 * <ul>
 *   <li><b>Pairing</b> — {@link #autoPair}, {@link #registerDevice},
 *       {@link #unpairDevice}.</li>
 *   <li><b>State sync / fetch</b> — {@link #getDeviceByUuid},
 *       {@link #getAppConfigs}, {@link #findAsset}, {@link #findPlaylist},
 *       {@link #findScheduleItems}.</li>
 *   <li><b>Device updates</b> — {@link #updateHeartBeat}, {@link #updateDeviceInfo},
 *       {@link #updateDeviceFeature}, {@link #updateEsperMeta},
 *       {@link #rotateScreen}, {@link #provisionDevice}.</li>
 * </ul>
 *
 * <p>Methods return deferred calls rather than data, so callers decide
 * threading and composition.
 */
public interface DeviceRemoteService {
    /** Pairs the device by posting the current {@link AutoPairData} to the backend. */
    Single<DeviceRest> autoPair(AutoPairData data);

    /** Fetches the schedule items for a given schedule id and date. */
    Single<List<ScheduleItem>> findScheduleItems(String baseUrl, String scheduleId, String date);

    /** Fetches the asset for {@code assetId}. */
    Single<Assets> findAsset(String baseUrl, String assetId);

    /** Rotates the device screen to the given orientation for {@code uuid}. */
    Single<DeviceRest> rotateScreen(String baseUrl, String uuid, String orientation);

    /** Fetches the app configurations. */
    Single<List<DeviceConfig>> getAppConfigs(String baseUrl);

    /** Unpairs the device identified by {@code uuid}. */
    Single<DeviceRest> unpairDevice(String baseUrl, String uuid);

    /** Fetches the OptiSound (v2) playlist for {@code playlistId}. */
    Single<List<OptiSoundV2Playlist>> findOptiSoundPlaylist(String playlistId);

    /** Provisions the device identified by {@code uuid}. */
    Single<DeviceRest> provisionDevice(String baseUrl, String uuid, ProvisioningCfg cfg);

    /** Pushes Esper metadata for {@code uuid} to the backend. */
    Single<EsperDeviceRes> updateEsperMeta(String baseUrl, String uuid, EsperInfo info);

    /** Fetches the standard signage playlist for {@code playlistId}. */
    Single<Playlists> findPlaylist(String baseUrl, String playlistId);

    /** Fetches the background-music asset for {@code assetId}. */
    Single<BackgroundMusicAsset> findBackgroundMusic(String assetId);

    /** Reports a heart-beat: last-heart-beat timestamp plus HDMI-active state. */
    Single<HeartBeatRes> updateHeartBeat(String baseUrl,
                                      String uuid,
                                      boolean isHdmiActive,
                                      String lastHeartBeat);

    /** Fetches the device by UUID. */
    Single<DeviceRestV5> getDeviceByUuid(String baseUrl,
                                      String uuid,
                                      String lastHeartBeat,
                                      String lastUpdatedDate);

    /** Updates device feature flags. */
    Single<DeviceRest> updateDeviceFeature(String baseUrl, String uuid, UpdateDeviceFeature feature);

    /** Updates device info fields. */
    Single<DeviceRest> updateDeviceInfo(String baseUrl, String uuid, DeviceInfo info);

    /** Registers a new device with the backend. */
    Single<DeviceRest> registerDevice(RegisterDevice registerDevice);
}
