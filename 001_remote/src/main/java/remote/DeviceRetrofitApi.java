package remote;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;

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
    @POST("/api/v5.0/autoPairAndroid")
    Single<DeviceRest> autoPairAndroid(
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Body AutoPairData autoPairData
    );

    /** Builds {@code GET /api/v5.0/getDeviceByUUID/{id}/{time}}. {@code lastUpdatedDate} is sent as a query parameter. */
    @GET("/api/v5.0/getDeviceByUUID/{id}/{time}")
    Single<DeviceRestV5> getDeviceByUuid(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Path("time") String lastHeartBeat,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Query("lastUpdatedDate") String lastUpdatedDate
    );

    /** Builds {@code GET /api/v5.0/assets/{id}}. */
    @GET("/api/v5.0/assets/{id}")
    Single<List<Assets>> getAssets(
            @Tag String baseUrl,
            @Path("id") String assetId,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/registerDevice}. */
    @POST("/api/v5.0/registerDevice")
    Single<DeviceRest> registerDevice(
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Body RegisterDevice registerDevice
    );

    /** Builds {@code GET /api/v5.0/scheduleItems/{id}/{time}}. */
    @GET("/api/v5.0/scheduleItems/{id}/{time}")
    Single<List<ScheduleItem>> getScheduleItems(
            @Tag String baseUrl,
            @Path("id") String scheduleId,
            @Path("time") String date,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires
    );

    /** Builds {@code GET /api/v5.0/appCfgs/{appType}}. */
    @GET("/api/v5.0/appCfgs/{appType}")
    Single<List<DeviceConfig>> getAppConfigs(
            @Tag String baseUrl,
            @Path("appType") String appType,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/unpairDevice/{id}}. */
    @POST("/api/v5.0/unpairDevice/{id}")
    Single<DeviceRest> unpairDevice(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/provisionDevice/{id}}. */
    @POST("/api/v5.0/provisionDevice/{id}")
    Single<DeviceRest> provisionDevice(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Body ProvisioningCfg cfg
    );

    /** Builds {@code GET /api/v5.0/playlists/{id}}. */
    @GET("/api/v5.0/playlists/{id}")
    Single<List<Playlists>> getPlaylists(
            @Tag String baseUrl,
            @Path("id") String playlistId,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires
    );

    /** Builds {@code POST /api/v5.0/updateDeviceFeature/{id}}. */
    @POST("/api/v5.0/updateDeviceFeature/{id}")
    Single<DeviceRest> updateDeviceFeature(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Body UpdateDeviceFeature feature
    );

    /** Builds {@code POST /api/v5.0/updateDeviceInfo/{id}}. */
    @POST("/api/v5.0/updateDeviceInfo/{id}")
    Single<DeviceRest> updateDeviceInfo(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Body DeviceInfo info
    );

    /** Builds {@code POST /api/v5.0/updateHeartBeat/{id}}; the heart-beat is sent as form fields, not a body. */
    @FormUrlEncoded
    @POST("/api/v5.0/updateHeartBeat/{id}")
    Single<HeartBeatRes> updateHeartBeat(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Field("lastHeartBeat") String lastHeartBeat,
            @Field("hdmiActive") String hdmiActive
    );

    /** Builds {@code POST /api/v5.0/rotateScreen/{id}}; orientation is a form field. */
    @FormUrlEncoded
    @POST("/api/v5.0/rotateScreen/{id}")
    Single<DeviceRest> rotateScreen(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Field("orientation") String orientation
    );

    /** Builds {@code POST /api/v5.0/updateEsperMeta/{id}}. */
    @POST("/api/v5.0/updateEsperMeta/{id}")
    Single<EsperDeviceRes> updateEsperMeta(
            @Tag String baseUrl,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String signature,
            @Query("Expires") long expires,
            @Body EsperInfo info
    );
}
