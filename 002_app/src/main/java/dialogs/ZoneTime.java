package dialogs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** How the dialogs show a time zone: the current time in it, then its id. */
final class ZoneTime {
    private ZoneTime() {
    }

    static String now(String timeZoneId) {
        // A new format on every call, so no formatter is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // An unknown id formats in GMT but is still shown as given.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date()) + "  " + timeZoneId;
    }
}
