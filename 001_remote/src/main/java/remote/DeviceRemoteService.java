package remote;

import R5.r_2;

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
    r_2<DeviceRest> autoPair(AutoPairData data);

    /** Fetches the schedule items for a given schedule id and date. */
    r_2<List<ScheduleItem>> findScheduleItems(String baseUrl, String scheduleId, String date);

    /** Fetches the asset for {@code assetId}. */
    r_2<Assets> findAsset(String baseUrl, String assetId);

    /** Rotates the device screen to the given orientation for {@code uuid}. */
    r_2<DeviceRest> rotateScreen(String baseUrl, String uuid, String orientation);

    /** Fetches the app configurations. */
    r_2<List<DeviceConfig>> getAppConfigs(String baseUrl);

    /** Unpairs the device identified by {@code uuid}. */
    r_2<DeviceRest> unpairDevice(String baseUrl, String uuid);

    /** Fetches the OptiSound (v2) playlist for {@code playlistId}. */
    r_2<List<OptiSoundV2Playlist>> findOptiSoundPlaylist(String playlistId);

    /** Provisions the device identified by {@code uuid}. */
    r_2<DeviceRest> provisionDevice(String baseUrl, String uuid, ProvisioningCfg cfg);

    /** Pushes Esper metadata for {@code uuid} to the backend. */
    r_2<EsperDeviceRes> updateEsperMeta(String baseUrl, String uuid, EsperInfo info);

    /** Fetches the standard signage playlist for {@code playlistId}. */
    r_2<Playlists> findPlaylist(String baseUrl, String playlistId);

    /** Fetches the background-music asset for {@code assetId}. */
    r_2<BackgroundMusicAsset> findBackgroundMusic(String assetId);

    /** Reports a heart-beat: last-heart-beat timestamp plus HDMI-active state. */
    r_2<HeartBeatRes> updateHeartBeat(String baseUrl,
                                      String uuid,
                                      boolean isHdmiActive,
                                      String lastHeartBeat);

    /** Fetches the device by UUID. */
    r_2<DeviceRestV5> getDeviceByUuid(String baseUrl,
                                      String uuid,
                                      String lastHeartBeat,
                                      String lastUpdatedDate);

    /** Updates device feature flags. */
    r_2<DeviceRest> updateDeviceFeature(String baseUrl, String uuid, UpdateDeviceFeature feature);

    /** Updates device info fields. */
    r_2<DeviceRest> updateDeviceInfo(String baseUrl, String uuid, DeviceInfo info);

    /** Registers a new device with the backend. */
    r_2<DeviceRest> registerDevice(RegisterDevice registerDevice);
}
