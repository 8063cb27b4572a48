package com.melrizo.player.util;

import android.net.Uri;

import com.melrizo.player.vo.ApiSecure;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs calls to the backend: HMAC-SHA256, keyed by the secret, over the params sorted by name
 * as {@code k=v} joined with {@code &}, with {@code Expires} (epoch seconds) among them; null
 * values are left out. The signature is lower-case hex.
 */
public final class SignatureUtil {
    /** How long a signature stays valid. */
    private static final long TTL_SECONDS = 3600;
    private static ApiConfig config;

    private SignatureUtil() {
    }

    /** The keys and media host that {@link #signUrl} uses; set by the remote component. */
    public static void setConfig(ApiConfig apiConfig) {
        config = apiConfig;
    }

    public static ApiSecure sign(String key, String secret, Map<String, String> params) {
        // Expires is now in epoch seconds plus an hour. For example, 1700000000 gives 1700003600.
        long expires = System.currentTimeMillis() / 1000 + TTL_SECONDS;
        return new ApiSecure(key, signature(secret, params, expires), expires);
    }

    /** The signature of {@code params} at {@code expires}; the backend checks with the same. */
    public static String signature(String secret, Map<String, String> params, long expires) {
        // TreeMap sorts keys case-sensitively, so capitals come first: Expires, Name, hwid.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is dropped, so it signs the same as an absent param.
            if (entry.getValue() != null) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        // Put after the copy, so an Expires in params is overwritten by the argument.
        sorted.put("Expires", String.valueOf(expires));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Values go in unencoded, e.g. Expires=1700003600&Key=a/b.mp4&Name=media.
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The 32 digest bytes give 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wrapped unchecked so callers need not declare the checked crypto exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns a media key into a signed URL on the media host:
     * {@code <host>/media/<key>?Source=..&AccessKeyId=..&Signature=..&Expires=..}, signing the
     * key, the source and the command name "media".
     *
     * @param smallUrlKeys sign with the small-URL key pair instead of the device keys
     * @param longExpiry   keep the URL valid for a day instead of an hour
     */
    public static String signUrl(String url, boolean smallUrlKeys, boolean longExpiry, String source) throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("Key", url);
        params.put("Source", source);
        params.put("Name", "media");
        // setConfig must have been called before the first call.
        String key = smallUrlKeys ? config.smallUrlAccessKey : config.accessKey;
        String secret = smallUrlKeys ? config.smallUrlSecretKey : config.secretKey;
        // 24 * 3600 = 86400 seconds, which is one day.
        long expires = System.currentTimeMillis() / 1000 + (longExpiry ? 24 * TTL_SECONDS : TTL_SECONDS);
        Uri.Builder builder = Uri.parse(config.mediaHost()).buildUpon().appendPath("media");
        // Each segment is appended on its own, so slashes in the key stay separators while other
        // characters are encoded: a/b c.mp4 becomes /media/a/b%20c.mp4.
        for (String segment : url.split("/")) {
            builder.appendPath(segment);
        }
        // A null Source is neither sent nor signed, because signature() drops null values.
        if (source != null) {
            builder.appendQueryParameter("Source", source);
        }
        return builder.appendQueryParameter("AccessKeyId", key)
                .appendQueryParameter("Signature", signature(secret, params, expires))
                .appendQueryParameter("Expires", String.valueOf(expires))
                .build().toString();
    }
}
