package identity;

import java.util.UUID;

/** Makes the uuids a device registers under. */
public class UuidGenerator {
    public String generate() {
        // A random version-4 UUID, new on every call.
        return UUID.randomUUID().toString();
    }
}
