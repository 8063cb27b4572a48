package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import core.R;
import preferences.AppPreferences;

/** The screen modes; the one chosen is saved and handed to the listener by its string id. */
public class ModeDialog extends AlertDialog {
    private static final int[] MODES = {
            R.string.mode_landscape, R.string.mode_portrait,
            R.string.mode_landscape_reverse, R.string.mode_portrait_reverse
    };

    public ModeDialog(Context context, AppPreferences prefs, DisplayDialog.Listener listener) {
        super(context);
        String[] names = new String[MODES.length];
        int current = -1;
        for (int i = 0; i < MODES.length; i++) {
            names[i] = context.getString(MODES[i]);
            if (MODES[i] == prefs.getMode()) {
                current = i;
            }
        }
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        list.setItemChecked(current, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            prefs.setMode(MODES[position]);
            dismiss();
            listener.onModeSelected(MODES[position]);
        });
        setTitle(R.string.display_mode);
        setView(list);
    }
}
