package logging;

import android.util.Log;

/** Writes remote-layer events and errors to the device log. */
public class CrashLogger {
    private static final String TAG = "CrashLogger";

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        // Error level, with the stack trace, under the same tag.
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
