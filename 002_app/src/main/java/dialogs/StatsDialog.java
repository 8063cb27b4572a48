/*
 * Shows the given disk and memory usage strings in one formatted message, with an OK button that
 * closes it.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import core.R;

/** How much disk and memory is in use. */
public class StatsDialog extends AlertDialog {
    public StatsDialog(Context context, String diskUsage, String memoryUsage) {
        super(context);
        setTitle(R.string.stats_title);
        setMessage(context.getString(R.string.stats_message, diskUsage, memoryUsage));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok), (dialog, which) -> dismiss());
    }
}
