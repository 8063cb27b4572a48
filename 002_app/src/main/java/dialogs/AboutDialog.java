/*
 * Shows the installed app's version name and the stored device id, with one button that closes the
 * dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melrizo.player.App;

import core.R;

/** The app's name and version and the id this device is registered under. */
public class AboutDialog extends AlertDialog {
    public AboutDialog(Context context) {
        super(context);
        String version;
        try {
            // The version comes from this app's own installed package; if the lookup fails it
            // becomes an empty string.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        setTitle(R.string.app_name);
        // The device id is read when the dialog is built, so it reflects registration at that
        // moment.
        setMessage(context.getString(R.string.about_message, version, App.getInstance().preferences.getDeviceId()));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok), (dialog, which) -> dismiss());
    }
}
