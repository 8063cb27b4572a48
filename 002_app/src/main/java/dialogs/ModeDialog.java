/*
 * Lists the four screen modes, each named by a string resource id, with the saved mode checked. A
 * tap saves the chosen id, closes the dialog and passes the id to the listener. Static helpers map
 * a mode id to a rotation in degrees and from there to an activity orientation, and both rely on
 * the order of MODES.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import core.R;
import preferences.AppPreferences;

/** The screen modes; the one chosen is saved and handed to the listener by its string id. */
public class ModeDialog extends AlertDialog {
    /**
     * Order matters, because the index times 90 is the rotation: landscape 0, portrait 90, reverse
     * landscape 180, reverse portrait 270.
     */
    private static final int[] MODES = {
            R.string.mode_landscape, R.string.mode_portrait,
            R.string.mode_landscape_reverse, R.string.mode_portrait_reverse
    };

    /** The screen's rotation in degrees for a mode: a quarter turn for each step in the list. */
    public static int rotationOf(int modeResId) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == modeResId) {
                return i * 90;
            }
        }
        // An id not found in MODES counts as landscape.
        return 0;
    }

    /** The activity orientation (ActivityInfo) that shows a mode. */
    public static int orientationOf(int modeResId) {
        switch (rotationOf(modeResId)) {
            case 90:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case 180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case 270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    public ModeDialog(Context context, AppPreferences prefs, DisplayDialog.Listener listener) {
        super(context);
        String[] names = new String[MODES.length];
        // Stays -1 when the saved id matches no mode.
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
            // Saved before the listener runs, so the listener can read the new mode from the
            // preferences.
            prefs.setMode(MODES[position]);
            dismiss();
            listener.onModeSelected(MODES[position]);
        });
        setTitle(R.string.display_mode);
        setView(list);
    }
}
