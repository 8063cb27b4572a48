/*
 * Three sync-play settings, each written to the preferences and reported to the listener as soon
 * as it is set. The switch does this on every change. The host and the delay do it only when their
 * set buttons are pressed with a non-empty field.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Switch;

import com.melrizo.player.util.synctime.client.Host;

import core.R;
import preferences.AppPreferences;

/** Sync play on or off, the host it follows and its delay in milliseconds; each saved when set. */
public class SyncDialog extends Dialog {
    public interface Listener {
        void onHostSelected(Host host);

        void onSyncChanged(boolean enabled);

        void onDelaySelected(int time);
    }

    public SyncDialog(Context context, Listener listener, AppPreferences prefs) {
        super(context);
        setTitle(R.string.sync_title);
        setContentView(R.layout.dialog_sync);
        Switch syncPlay = findViewById(R.id.sync_play);
        syncPlay.setChecked(prefs.isSyncPlay());
        syncPlay.setOnCheckedChangeListener((view, enabled) -> {
            prefs.setSyncPlay(enabled);
            listener.onSyncChanged(enabled);
        });
        EditText host = findViewById(R.id.sync_host);
        host.setText(prefs.getSyncHost());
        // The host is trimmed and a blank one is ignored, so a stored host is never replaced by
        // spaces.
        findViewById(R.id.sync_host_set).setOnClickListener(view -> {
            String address = host.getText().toString().trim();
            if (!address.isEmpty()) {
                prefs.setSyncHost(address);
                listener.onHostSelected(new Host(address));
            }
        });
        EditText delay = findViewById(R.id.sync_delay);
        // The saved delay, 0 by default, fills the field, so pressing set without editing saves it
        // again.
        delay.setText(String.valueOf(prefs.getSyncDelay()));
        findViewById(R.id.sync_delay_set).setOnClickListener(view -> {
            String text = delay.getText().toString();
            if (!text.isEmpty()) {
                int time = Integer.parseInt(text);
                prefs.setSyncDelay(time);
                listener.onDelaySelected(time);
            }
        });
    }
}
