package com.melrizo.player.vo;

/** The three signature values every signed call carries. */
public class ApiSecure {
    public final String accessKeyId;
    public final String signature;
    /**
     * Epoch seconds, sent as the Expires query value and signed along with the params.
     */
    public final long expires;

    public ApiSecure(String accessKeyId, String signature, long expires) {
        this.accessKeyId = accessKeyId;
        this.signature = signature;
        this.expires = expires;
    }
}
