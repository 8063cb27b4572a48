/*
 * Shows whether admin mode is on and two switches. Each switch starts from its stored preference,
 * saves every change and reports it to the listener.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import core.R;
import preferences.AppPreferences;

/** The render-allowed and analytics switches, and whether admin mode is on. */
public class AdminDialog extends Dialog {
    public interface Listener {
        void onRenderAllowedChanged(boolean enabled);

        void onAnalyticsChanged(boolean enabled);
    }

    public AdminDialog(Context context, Listener listener, AppPreferences prefs, boolean isAdminMode) {
        super(context);
        setTitle(R.string.admin_title);
        setContentView(R.layout.dialog_admin);
        ((TextView) findViewById(R.id.admin_mode)).setText(isAdminMode ? R.string.admin_mode_on : R.string.admin_mode_off);
        Switch render = findViewById(R.id.admin_render);
        // The stored value is set before the change listener is attached, so this initial
        // setChecked does not write back or notify the listener.
        render.setChecked(prefs.isRenderAllowed());
        render.setOnCheckedChangeListener((view, enabled) -> {
            // The preference is saved before the listener is told, so a listener that reads the
            // preferences sees the new value.
            prefs.setRenderAllowed(enabled);
            listener.onRenderAllowedChanged(enabled);
        });
        Switch analytics = findViewById(R.id.admin_analytics);
        analytics.setChecked(prefs.isAnalyticsEnabled());
        analytics.setOnCheckedChangeListener((view, enabled) -> {
            prefs.setAnalyticsEnabled(enabled);
            listener.onAnalyticsChanged(enabled);
        });
    }
}
