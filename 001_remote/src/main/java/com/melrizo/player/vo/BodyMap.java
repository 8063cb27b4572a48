package com.melrizo.player.vo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed form of a request body: its non-null plain fields as strings, the same fields Gson
 * writes into the body, so the backend can rebuild the signed set from the body it receives.
 */
public final class BodyMap {
    private static final Gson GSON = new Gson();

    private BodyMap() {
    }

    public static Map<String, String> of(Object body) {
        // The HashMap's order doesn't matter, because signature() sorts the keys.
        Map<String, String> map = new HashMap<>();
        JsonObject json = GSON.toJsonTree(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // JSON arrays and objects are skipped, so nested values are sent but never signed.
            if (entry.getValue().isJsonPrimitive()) {
                // Numbers and booleans become text: true becomes "true", and 5 becomes "5".
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }
}
