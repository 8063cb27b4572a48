/*
 * Signals that device registration kept colliding with records owned by other devices until the
 * retry limit was reached.
 */
package com.melrizo.player.data;

public class UuidCollisionExhaustedException extends Exception {
    private final String uuid;
    private final String foreignId;

    public UuidCollisionExhaustedException(String uuid, String foreignId) {
        // The message carries only truncated hashes, while the raw values stay in the fields.
        super("UUID collision could not be resolved after retries; lastUuidHash=" + RequestProxy.abbreviateForLog(uuid) + " foreignIdHash=" + RequestProxy.abbreviateForLog(foreignId));
        this.uuid = uuid;
        this.foreignId = foreignId;
    }
}
