/*
 * Chooses a time protocol by index and a check interval in minutes, showing the current time in
 * the given zone. Cancel and save both close the dialog first. Save reports the protocol's spinner
 * position and the interval's minute value rather than its position, and leaves storing to the
 * listener.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import core.R;

/** The NTP protocol and how often, in minutes, the time is checked. */
public class NtpDialog extends Dialog {
    public interface Listener {
        void onCancel();

        void onSave(int ntpTimeProtocol, int ntpTimeCheck);
    }

    public NtpDialog(Context context, String timeZone, int protocol, int interval, Listener listener) {
        super(context);
        setTitle(R.string.ntp_title);
        setContentView(R.layout.dialog_ntp);
        ((TextView) findViewById(R.id.ntp_time)).setText(ZoneTime.now(timeZone));
        Spinner protocols = findViewById(R.id.ntp_protocol);
        protocols.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                context.getResources().getStringArray(R.array.ntp_protocols)));
        // The protocol is kept as its position in the protocols array, so it serves directly as
        // the spinner index.
        protocols.setSelection(protocol);
        int[] minutes = context.getResources().getIntArray(R.array.ntp_intervals);
        String[] labels = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            labels[i] = context.getString(R.string.ntp_minutes, minutes[i]);
        }
        Spinner intervals = findViewById(R.id.ntp_interval);
        intervals.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, labels));
        // Selects the entry whose minutes equal the given interval; if none match, the spinner
        // keeps its first entry.
        for (int i = 0; i < minutes.length; i++) {
            if (minutes[i] == interval) {
                intervals.setSelection(i);
            }
        }
        findViewById(R.id.ntp_cancel).setOnClickListener(view -> {
            dismiss();
            listener.onCancel();
        });
        findViewById(R.id.ntp_save).setOnClickListener(view -> {
            dismiss();
            // Maps the selected position back through minutes; for example, position 2 of {5, 15,
            // 60} reports 60.
            listener.onSave(protocols.getSelectedItemPosition(), minutes[intervals.getSelectedItemPosition()]);
        });
    }
}
