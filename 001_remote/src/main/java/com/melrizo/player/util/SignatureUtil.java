package com.melrizo.player.util;

/** PLACEHOLDER (audio branch) for the remote part's SignatureUtil; the remote branch's version replaces it. */
public class SignatureUtil {
    public static String signUrl(String url, boolean a, boolean b, String source) throws Exception {
        return url;
    }
}
