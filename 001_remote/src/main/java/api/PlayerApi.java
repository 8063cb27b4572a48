/*
 * Sends player calls as signed JSON POSTs over OkHttp to the backend's player routes and parses
 * each answer as JSON. The public methods only build a Gson body. They hand it to object(), or to
 * an inline JSONArray parse for the asset list, which wraps post() in a Single.fromCallable.
 * post() adds the hardware id, signs the primitive body fields together with the route, and puts
 * the signature in the query string. It then executes the request synchronously against the first
 * configured base URL. The only state is the injected collaborators, which all calls share.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrizo.player.util.ApiConfig;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.TimeUtils;
import com.melrizo.player.vo.ApiSecure;
import com.melrizo.player.vo.BodyMap;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.io.IOException;
import java.util.Map;

import identity.IdentityChecker;
import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import remote.BaseUrlStore;

/**
 * The primary path of RequestProxy: each call is one signed {@code POST /api/player/<name>} with
 * a JSON body that names the device by its hardware id, and returns the JSON body of the answer.
 * Signed like the Retrofit calls: the body's plain fields plus {@code Name} = the path, with the
 * device keys. A failed status fails the call, so RequestProxy falls back.
 */
public class PlayerApi {
    /**
     * The content type of every request body, with UTF-8 because Gson writes the body as a Java
     * string.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Gson gson = new Gson();
    private final OkHttpClient client;
    private final BaseUrlStore baseUrlStore;
    private final ApiConfig apiConfig;
    private final IdentityChecker identityChecker;

    public PlayerApi(OkHttpClient client, BaseUrlStore baseUrlStore, ApiConfig apiConfig, IdentityChecker identityChecker) {
        this.client = client;
        this.baseUrlStore = baseUrlStore;
        this.apiConfig = apiConfig;
        this.identityChecker = identityChecker;
    }

    public Single<JSONObject> getDevice() {
        return object("getDevice", new JsonObject());
    }

    public Single<JSONObject> sendHeartBeat(boolean isFetchAppInfo) {
        JsonObject body = new JsonObject();
        body.addProperty("fetchAppInfo", isFetchAppInfo);
        // The stamp is taken when sendHeartBeat is called, not when the returned Single is
        // subscribed.
        body.addProperty("lastHeartBeat", TimeUtils.getDeviceTime());
        return object("sendHeartBeat", body);
    }

    public Single<JSONObject> registerV5(String uuid, String hwid) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid);
        // Because hwid is already set here, post() keeps the caller's value instead of reading the
        // current id.
        body.addProperty("hwid", hwid);
        return object("registerV5", body);
    }

    public Single<JSONObject> pair(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        return object("pair", body);
    }

    public Single<JSONObject> updateDeviceInfo(DeviceInfo info) {
        // By default Gson omits null fields, so unset DeviceInfo fields appear neither in the body
        // nor in the signed map.
        return object("updateDeviceInfo", gson.toJsonTree(info).getAsJsonObject());
    }

    public Single<JSONObject> updateDeviceFeature(UpdateDeviceFeature feature) {
        return object("updateDeviceFeature", gson.toJsonTree(feature).getAsJsonObject());
    }

    public Single<JSONObject> fetchAsset(String assetId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", assetId);
        return object("fetchAsset", body);
    }

    public Single<JSONObject> fetchPlaylist(String playlistId) {
        JsonObject body = new JsonObject();
        body.addProperty("id", playlistId);
        return object("fetchPlaylist", body);
    }

    public Single<JSONArray> fetchAssetList(String playerId, String appId) {
        JsonObject body = new JsonObject();
        body.addProperty("playerId", playerId);
        body.addProperty("appId", appId);
        // This answer is an array, so it skips object(); a body that is not an array makes
        // JSONArray throw, and the Single errors.
        return Single.fromCallable(() -> new JSONArray(post("fetchAssetList", body)));
    }

    private Single<JSONObject> object(String name, JsonObject body) {
        // The call is deferred until subscription and repeated on each one; an IOException or a
        // JSON parse error becomes onError.
        return Single.fromCallable(() -> new JSONObject(post(name, body)));
    }

    private String post(String name, JsonObject body) throws IOException {
        // This mutates the caller's body, so on a later subscription hwid is already present and
        // is not read again.
        if (!body.has("hwid")) {
            body.addProperty("hwid", identityChecker.current().hwid);
        }
        String path = "/api/player/" + name;
        // Only primitive fields are kept. For example, {code:"12", hwid:"h"} signs code=12, hwid=h
        // and Name=/api/player/pair.
        Map<String, String> params = BodyMap.of(body);
        // Name is signed but never sent; the backend recovers it from the request path.
        params.put("Name", path);
        ApiSecure secure = SignatureUtil.sign(apiConfig.accessKey, apiConfig.secretKey, params);
        // Always the first configured URL: neither the saved URL nor the failure marks in
        // BaseUrlStore steer this path.
        String baseUrl = baseUrlStore.defaultBaseUrl();
        HttpUrl url = HttpUrl.parse(baseUrl).newBuilder()
                .encodedPath(path)
                .addQueryParameter("AccessKeyId", secure.accessKeyId)
                .addQueryParameter("Signature", secure.signature)
                .addQueryParameter("Expires", String.valueOf(secure.expires))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .tag(String.class, baseUrl)
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build();
        // try-with-resources closes the response on both the error and the success path, releasing
        // the connection.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any status outside 200–299 becomes an IOException, which fails the Single.
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            // The body is read fully into a string before the response is closed.
            return response.body().string();
        }
    }
}
