package remote;

import R5.r_2;

import Y7.a_2;
import Y7.c_2;
import Y7.e_2;
import Y7.f_2;
import Y7.o_2;
import Y7.s_2;
import Y7.t_2;
import Y7.x_2;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.ScheduleItem;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.util.List;

/**
 * Retrofit interface for device-related calls (routes {@code /api/v5.0/...}).
 *
 * <p>Each method mirrors a remote REST endpoint. Most methods take a leading
 * dynamic base URL, then the path segments, then the three signature query
 * parameters ({@code AccessKeyId, Signature, Expires}) and finally the body or
 * form fields.
 */
public interface DeviceRetrofitApi {
    /** Builds {@code POST /api/v5.0/autoPairAndroid}. */
    @o_2("/api/v5.0/autoPairAndroid")
    r_2<DeviceRest> autoPairAndroid(
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @a_2 AutoPairData autoPairData
    );

    /** Builds {@code GET /api/v5.0/getDeviceByUUID/{id}/{time}}. {@code lastUpdatedDate} is sent as a query parameter. */
    @f_2("/api/v5.0/getDeviceByUUID/{id}/{time}")
    r_2<DeviceRestV5> getDeviceByUuid(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @s_2("time") String lastHeartBeat,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @t_2("lastUpdatedDate") String lastUpdatedDate
    );

    /** Builds {@code GET /api/v5.0/assets/{id}}. */
    @f_2("/api/v5.0/assets/{id}")
    r_2<List<Assets>> getAssets(
            @x_2 String baseUrl,
            @s_2("id") String assetId,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/registerDevice}. */
    @o_2("/api/v5.0/registerDevice")
    r_2<DeviceRest> registerDevice(
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @a_2 RegisterDevice registerDevice
    );

    /** Builds {@code GET /api/v5.0/scheduleItems/{id}/{time}}. */
    @f_2("/api/v5.0/scheduleItems/{id}/{time}")
    r_2<List<ScheduleItem>> getScheduleItems(
            @x_2 String baseUrl,
            @s_2("id") String scheduleId,
            @s_2("time") String date,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires
    );

    /** Builds {@code GET /api/v5.0/appCfgs/{appType}}. */
    @f_2("/api/v5.0/appCfgs/{appType}")
    r_2<List<DeviceConfig>> getAppConfigs(
            @x_2 String baseUrl,
            @s_2("appType") String appType,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/unpairDevice/{id}}. */
    @o_2("/api/v5.0/unpairDevice/{id}")
    r_2<DeviceRest> unpairDevice(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/provisionDevice/{id}}. */
    @o_2("/api/v5.0/provisionDevice/{id}")
    r_2<DeviceRest> provisionDevice(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @a_2 ProvisioningCfg cfg
    );

    /** Builds {@code GET /api/v5.0/playlists/{id}}. */
    @f_2("/api/v5.0/playlists/{id}")
    r_2<List<Playlists>> getPlaylists(
            @x_2 String baseUrl,
            @s_2("id") String playlistId,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/updateDeviceFeature/{id}}. */
    @o_2("/api/v5.0/updateDeviceFeature/{id}")
    r_2<DeviceRest> updateDeviceFeature(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @a_2 UpdateDeviceFeature feature
    );

    /** Builds {@code POST /api/v5.0/updateDeviceInfo/{id}}. */
    @o_2("/api/v5.0/updateDeviceInfo/{id}")
    r_2<DeviceRest> updateDeviceInfo(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @a_2 DeviceInfo info
    );

    /** Builds {@code POST /api/v5.0/updateHeartBeat/{id}}; the heart-beat is sent as form fields, not a body. */
    @e_2
    @o_2("/api/v5.0/updateHeartBeat/{id}")
    r_2<HeartBeatRes> updateHeartBeat(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @c_2("lastHeartBeat") String lastHeartBeat,
            @c_2("hdmiActive") String hdmiActive
    );

    /** Builds {@code POST /api/v5.0/rotateScreen/{id}}; orientation is a form field. */
    @e_2
    @o_2("/api/v5.0/rotateScreen/{id}")
    r_2<DeviceRest> rotateScreen(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @c_2("orientation") String orientation
    );

    /** Builds {@code POST /api/v5.0/updateEsperMeta/{id}}. */
    @o_2("/api/v5.0/updateEsperMeta/{id}")
    r_2<EsperDeviceRes> updateEsperMeta(
            @x_2 String baseUrl,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String signature,
            @t_2("Expires") long expires,
            @a_2 EsperInfo info
    );
}
