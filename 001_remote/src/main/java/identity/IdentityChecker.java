package identity;

import android.content.Context;
import android.provider.Settings;

import com.melrizo.player.vo.DeviceRest;

/** Tells whether a backend device record belongs to this device, by its hardware id. */
public class IdentityChecker {
    private final Context context;

    public IdentityChecker(Context context) {
        this.context = context;
    }

    public Identity current() {
        // Read at each call. On newer Android, ANDROID_ID differs per app signing key and changes
        // after a factory reset.
        return new Identity(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** This device's identity. */
    public static class Identity {
        public final String hwid;

        Identity(String hwid) {
            this.hwid = hwid;
        }

        /** True when the record carries this device's hardware id; never for an unknown id. */
        public boolean matches(DeviceRest record) {
            // A null hwid on the record never matches. A null record throws.
            return hwid != null && hwid.equals(record.hwid);
        }
    }
}
