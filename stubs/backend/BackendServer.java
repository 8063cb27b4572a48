// Stands in for the signage backend, the server that commands the devices: an HTTP server on
// 127.0.0.1 that answers the routes of DeviceRetrofitApi, BackgroundMusicApi,
// OptiSoundPlaylistApi and PlayerApi from data.json, checks each call's signature with the
// app's keys (refusing a wrong one with 401), keeps what devices post, refuses every licence
// check (any /api/v5.0/license... route: 403), and serves media: short PCM WAV tones it writes
// itself, at signed /media/<key> URLs (SignatureUtil.signUrl) and at the direct /files/<name>
// URLs its data names.
package backend;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrizo.player.util.ApiConfig;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.BodyMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final String V5 = "/api/v5.0/";
    private static final Pattern ROUTE = Pattern.compile("/api/v5\\.0/([A-Za-z]+)(?:/([^/]+))?(?:/([^/]+))?");

    /** One request as it arrived. */
    public static final class Seen {
        public final String method;
        public final String path;
        public final String accessKeyId;
        public final String contentType;
        public final int status;

        Seen(String method, String path, String accessKeyId, String contentType, int status) {
            this.method = method;
            this.path = path;
            this.accessKeyId = accessKeyId;
            this.contentType = contentType;
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String baseUrl;
    private final ApiConfig keys;
    private final JsonObject data;
    private final Set<String> dataStrings = new HashSet<>();
    private final List<Seen> seen = new ArrayList<>();
    private final Map<String, byte[]> tones = new HashMap<>();
    private int nextId = 1;

    private BackendServer(ApiConfig keys) throws IOException {
        this.keys = keys;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("${base}", baseUrl);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        collectStrings(data);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in on a free port of 127.0.0.1 that checks signatures with these keys. */
    public static BackendServer start(ApiConfig keys) throws IOException {
        return new BackendServer(keys);
    }

    /**
     * Starts a stand-in with the app's keys and points the app's settings at it: the base URLs
     * and the media host ("player" preferences). A BaseUrlStore reads them at each request.
     */
    public static BackendServer startFor(Context context) throws IOException {
        BackendServer backend = start(new ApiConfig(context));
        context.getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putString("base_urls", backend.baseUrl)
                .putString("media_host", backend.baseUrl)
                .commit();
        return backend;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** The device record kept for this uuid (a copy), or null. */
    public synchronized JsonObject device(String uuid) {
        JsonObject record = find("uuid", uuid);
        return record == null ? null : record.deepCopy();
    }

    /** Sets a field of the device record kept for this uuid, as the backend's users change it. */
    public synchronized void put(String uuid, String field, String value) {
        find("uuid", uuid).addProperty(field, value);
    }

    /** Every request so far, in order. */
    public synchronized List<Seen> seen() {
        return new ArrayList<>(seen);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        int status;
        byte[] answer;
        String type = "application/json";
        try {
            Object result;
            if (path.startsWith("/media/")) {
                String key = path.substring("/media/".length());
                Map<String, String> signed = new HashMap<>();
                signed.put("Key", key);
                signed.put("Source", query.get("Source"));
                signed.put("Name", "media");
                checkSignature(query, signed, null);
                result = tone(key);
            } else if (path.startsWith("/files/")) {
                result = tone(baseUrl + path);
            } else if (path.startsWith(V5 + "license")) {
                throw new Refusal(403, "licence refused");
            } else if (path.startsWith("/api/player/")) {
                result = player(path, query, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (path.startsWith("/api/background-music-playlist/from-asset/")) {
                String assetId = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> signed = new HashMap<>();
                signed.put("Id", assetId);
                signed.put("Name", "getSmallUrl");
                checkSignature(query, signed, keys.smallUrlAccessKey);
                result = required(data.getAsJsonObject("backgroundMusic").get(assetId));
            } else {
                result = device(exchange.getRequestMethod(), path, query, body);
            }
            status = 200;
            if (result instanceof byte[]) {
                answer = (byte[]) result;
                type = "audio/wav";
            } else {
                answer = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = ("{\"error\":\"" + refusal.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            answer = ("{\"error\":\"bad request\"}").getBytes(StandardCharsets.UTF_8);
        }
        seen.add(new Seen(exchange.getRequestMethod(), path, query.get("AccessKeyId"),
                exchange.getRequestHeaders().getFirst("Content-Type"), status));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The routes of DeviceRetrofitApi and OptiSoundPlaylistApi, signed as DeviceRemoteServiceImpl signs them. */
    private JsonElement device(String method, String path, Map<String, String> query, byte[] body) throws Refusal {
        Matcher m = ROUTE.matcher(path);
        if (!m.matches()) {
            throw new Refusal(404, "no such route");
        }
        String route = m.group(1);
        String id = m.group(2);
        String suffix = "/" + keys.routeSuffix;
        JsonObject json = null;
        Map<String, String> form = new HashMap<>();
        if (body.length > 0 && "POST".equals(method)) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
            } else {
                form = parseForm(text);
            }
        }
        Map<String, String> signed = json != null ? BodyMap.of(json) : new HashMap<>(form);
        if (id != null && !"appCfgs".equals(route)) {
            signed.put("UUID", id);
        }
        String name = V5 + route + suffix;
        switch (route) {
            case "getDeviceByUUID":
                name = V5 + route;
                signed.put("lastUpdatedDate", query.get("lastUpdatedDate"));
                break;
            case "assets":
                signed = one("asset_id", id);
                name = V5 + "findAssetById" + suffix;
                break;
            case "playlists":
                signed = one("playlist_id", id);
                name = V5 + "findPlaylistById" + suffix;
                break;
            case "scheduleItems":
                signed = one("schedule_id", id);
                signed.put("date", m.group(3));
                name = V5 + "findScheduleItemsByIdAndDate" + suffix;
                break;
            case "provisionDevice":
                signed = one("UUID", id);
                signed.put("Id", json == null || !json.has("id") ? null : json.get("id").getAsString());
                break;
            default:
                break;
        }
        signed.put("Name", name);
        checkSignature(query, signed, keys.accessKey);

        switch (route) {
            case "autoPairAndroid":
                return autoPair(json);
            case "registerDevice":
                return register(json);
            case "assets":
                return single(byId(data.getAsJsonArray("assets"), id));
            case "playlists": {
                JsonObject playlist = byId(data.getAsJsonArray("playlists"), id);
                return single(playlist != null ? playlist : byId(data.getAsJsonArray("optiSoundPlaylists"), id));
            }
            case "scheduleItems": {
                JsonArray items = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("scheduleItems")) {
                    JsonObject o = item.getAsJsonObject();
                    if (id.equals(o.get("scheduleId").getAsString()) && m.group(3).equals(o.get("date").getAsString())) {
                        items.add(o);
                    }
                }
                return items;
            }
            case "appCfgs":
                return required(data.getAsJsonObject("appCfgs").get(id));
            default:
                break;
        }
        JsonObject record = recordOf("uuid", id);
        switch (route) {
            case "getDeviceByUUID":
                return withoutSecret(record);
            case "unpairDevice":
                record.remove("accountId");
                return withoutSecret(record);
            case "provisionDevice":
                if (!data.getAsJsonArray("provisioning").contains(json.get("id"))) {
                    throw new Refusal(404, "no such provisioning config");
                }
                record.add("provisioningCfg", json.get("id"));
                return withoutSecret(record);
            case "updateDeviceFeature":
                merge(record, "feature", json);
                return withoutSecret(record);
            case "updateDeviceInfo":
                merge(record, "info", json);
                return withoutSecret(record);
            case "updateEsperMeta": {
                record.add("esper", json);
                JsonObject res = new JsonObject();
                res.addProperty("uuid", id);
                res.add("esperDeviceId", json.get("esperDeviceId"));
                return res;
            }
            case "updateHeartBeat": {
                JsonObject beat = new JsonObject();
                beat.addProperty("lastHeartBeat", form.get("lastHeartBeat"));
                beat.addProperty("hdmiActive", form.get("hdmiActive"));
                merge(record, "heartBeat", beat);
                return beat;
            }
            case "rotateScreen":
                record.addProperty("orientation", form.get("orientation"));
                return withoutSecret(record);
            default:
                throw new Refusal(404, "no such route");
        }
    }

    /** PlayerApi's routes: the body's plain fields plus Name = the path are signed; the device is named by its hardware id. */
    private JsonElement player(String path, Map<String, String> query, JsonObject body) throws Refusal {
        Map<String, String> signed = BodyMap.of(body);
        signed.put("Name", path);
        checkSignature(query, signed, keys.accessKey);
        String name = path.substring("/api/player/".length());
        switch (name) {
            case "fetchAsset":
                return required(byId(data.getAsJsonArray("assets"), body.get("id").getAsString()));
            case "fetchPlaylist":
                return required(byId(data.getAsJsonArray("playlists"), body.get("id").getAsString()));
            case "fetchAssetList":
                return single(byId(data.getAsJsonArray("assets"), body.get("appId").getAsString()));
            case "registerV5": {
                JsonObject record = find("uuid", body.get("uuid").getAsString());
                if (record == null) {
                    return withoutSecret(create(body));
                }
                if (!record.get("hwid").equals(body.get("hwid"))) {
                    throw new Refusal(409, "uuid held by another device");
                }
                return withoutSecret(record);
            }
            default:
                break;
        }
        JsonObject record = recordOf("hwid", body.has("hwid") && body.get("hwid").isJsonPrimitive() ? body.get("hwid").getAsString() : null);
        body.remove("hwid");
        switch (name) {
            case "getDevice":
                return withoutSecret(record);
            case "sendHeartBeat":
                merge(record, "heartBeat", body);
                return body;
            case "updateDeviceInfo":
                merge(record, "info", body);
                return withoutSecret(record);
            case "updateDeviceFeature":
                merge(record, "feature", body);
                return withoutSecret(record);
            case "pair":
                record.addProperty("accountId", account("pairingCodes", body.get("code").getAsString()));
                return withoutSecret(record);
            default:
                throw new Refusal(404, "no such route");
        }
    }

    /**
     * A new uuid gets a record with the sent secret. The same device (hardware id) gets its record,
     * with the sent secret when it asks to renew it. Another device's record comes back without
     * its secret.
     */
    private JsonObject register(JsonObject body) {
        JsonObject record = find("uuid", body.get("uuid").getAsString());
        if (record == null) {
            return create(body);
        }
        boolean sameDevice = body.has("hwid") && body.get("hwid").equals(record.get("hwid"));
        if (!sameDevice) {
            return withoutSecret(record);
        }
        if (body.has("renewSecret") && body.get("renewSecret").getAsBoolean() && body.has("secret")) {
            record.add("secret", body.get("secret"));
        }
        return record.deepCopy();
    }

    private JsonObject create(JsonObject body) {
        JsonObject record = new JsonObject();
        // A new screen shows a six-digit code that pairs it from the mobile app.
        record.addProperty("code", String.format("%06d", 104729L * nextId % 1000000));
        record.addProperty("_id", "d" + nextId++);
        record.add("uuid", body.get("uuid"));
        record.add("hwid", body.get("hwid"));
        if (body.has("secret")) {
            record.add("secret", body.get("secret"));
        }
        data.getAsJsonArray("devices").add(record);
        return record.deepCopy();
    }

    /** Pairs by pairing code, or by a hardware id provisioned for auto-pairing. */
    private JsonObject autoPair(JsonObject body) throws Refusal {
        JsonObject record = recordOf("uuid", body.has("uuid") ? body.get("uuid").getAsString() : null);
        String account = body.has("code")
                ? account("pairingCodes", body.get("code").getAsString())
                : account("autoPair", body.has("hwid") ? body.get("hwid").getAsString() : "");
        record.addProperty("accountId", account);
        return withoutSecret(record);
    }

    private String account(String table, String key) throws Refusal {
        JsonElement account = data.getAsJsonObject(table).get(key);
        if (account == null) {
            throw new Refusal(404, "not paired");
        }
        return account.getAsString();
    }

    /** Refuses (401) unless the call carries the expected access key, an unexpired Expires and the signature of these params. */
    private void checkSignature(Map<String, String> query, Map<String, String> signed, String expectedKey) throws Refusal {
        String key = query.get("AccessKeyId");
        String secret = key == null ? null
                : key.equals(keys.accessKey) && (expectedKey == null || expectedKey.equals(key)) ? keys.secretKey
                : key.equals(keys.smallUrlAccessKey) && (expectedKey == null || expectedKey.equals(key)) ? keys.smallUrlSecretKey
                : null;
        long expires;
        try {
            expires = Long.parseLong(query.get("Expires"));
        } catch (NumberFormatException e) {
            throw new Refusal(401, "no expiry");
        }
        if (secret == null || expires < System.currentTimeMillis() / 1000
                || !SignatureUtil.signature(secret, signed, expires).equals(query.get("Signature"))) {
            throw new Refusal(401, "bad signature");
        }
    }

    /** A 3 s, 8 kHz, 16-bit mono PCM WAV tone for a media name the data holds. */
    private byte[] tone(String name) throws Refusal {
        if (!dataStrings.contains(name)) {
            throw new Refusal(404, "no such media");
        }
        byte[] wav = tones.get(name);
        if (wav == null) {
            int rate = 8000;
            int samples = rate * 3;
            double hz = 220 + 55 * Math.floorMod(name.hashCode(), 8);
            ByteBuffer buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
            for (int i = 0; i < samples; i++) {
                buf.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
            }
            wav = buf.array();
            tones.put(name, wav);
        }
        return wav;
    }

    private JsonObject recordOf(String field, String value) throws Refusal {
        JsonObject record = value == null ? null : find(field, value);
        if (record == null) {
            throw new Refusal(404, "no such device");
        }
        return record;
    }

    /** The newest record with this value: a device that registered anew is named by its new record. */
    private JsonObject find(String field, String value) {
        JsonObject found = null;
        for (JsonElement device : data.getAsJsonArray("devices")) {
            JsonElement v = device.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                found = device.getAsJsonObject();
            }
        }
        return found;
    }

    private static JsonObject byId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (id.equals(item.getAsJsonObject().get("_id").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonElement required(JsonElement element) throws Refusal {
        if (element == null) {
            throw new Refusal(404, "not found");
        }
        return element;
    }

    private static JsonArray single(JsonObject item) throws Refusal {
        JsonArray array = new JsonArray();
        array.add(required(item));
        return array;
    }

    private static Map<String, String> one(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static void merge(JsonObject record, String field, JsonObject values) {
        if (!record.has(field)) {
            record.add(field, new JsonObject());
        }
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            record.getAsJsonObject(field).add(entry.getKey(), entry.getValue());
        }
    }

    private static JsonObject withoutSecret(JsonObject record) {
        JsonObject copy = record.deepCopy();
        copy.remove("secret");
        return copy;
    }

    private void collectStrings(JsonElement element) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(e -> collectStrings(e.getValue()));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(this::collectStrings);
        } else if (element.isJsonPrimitive()) {
            dataStrings.add(element.getAsString());
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /** A refused call: its HTTP status and reason. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }
}
