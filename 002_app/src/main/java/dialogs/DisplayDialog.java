/*
 * A list dialog of every time zone the runtime knows, each row showing that zone's current time
 * and id, with the saved zone checked and scrolled to. Tapping a row closes the dialog and passes
 * that zone id to the listener. The neutral button opens the mode list, which reports back through
 * the same listener.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrizo.player.App;

import java.util.Arrays;
import java.util.TimeZone;

import core.R;
import preferences.AppPreferences;

/** The time zone list, each with its current time, and a button to the mode choice. */
public class DisplayDialog extends AlertDialog {
    public interface Listener {
        void onModeSelected(int modeResId);

        void onTimeZoneSelected(String timeZoneId);
    }

    public DisplayDialog(Context context, Listener listener) {
        super(context);
        AppPreferences prefs = App.getInstance().preferences;
        // Rows and ids share indexes, so a tapped position maps straight back to its id.
        String[] ids = TimeZone.getAvailableIDs();
        String[] rows = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = ZoneTime.now(ids[i]);
        }
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, rows));
        int current = Arrays.asList(ids).indexOf(prefs.getTimeZone());
        list.setItemChecked(current, true);
        list.setSelection(current);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onTimeZoneSelected(ids[position]);
        });
        setTitle(R.string.display_title);
        setView(list);
        setButton(BUTTON_NEUTRAL, context.getString(R.string.display_mode),
                (dialog, which) -> new ModeDialog(context, prefs, listener).show());
    }
}
