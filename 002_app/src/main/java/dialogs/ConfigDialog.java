/*
 * Shows the backend's device config as pretty-printed JSON, then the player settings from the
 * preferences, with a button that closes the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.GsonBuilder;
import com.melrizo.player.vo.DeviceConfig;

import core.R;
import preferences.AppPreferences;

/** The device config as the backend sent it, and the settings the player reads. */
public class ConfigDialog extends AlertDialog {
    public ConfigDialog(Context context, DeviceConfig deviceConfig, AppPreferences prefs) {
        super(context);
        setTitle(R.string.config_title);
        // Gson leaves out null fields by default, so an unset autoUpdate does not appear; getMode
        // returns a string resource id, which is resolved to text here.
        setMessage(new GsonBuilder().setPrettyPrinting().create().toJson(deviceConfig) + "\n\n"
                + context.getString(R.string.config_settings, ZoneTime.now(prefs.getTimeZone()),
                context.getString(prefs.getMode()), prefs.getVolume(), prefs.isSyncPlay(),
                prefs.getSyncHost(), prefs.getSyncDelay()));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok), (dialog, which) -> dismiss());
    }
}
