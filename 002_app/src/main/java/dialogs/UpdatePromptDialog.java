/*
 * Names the update's version and asks whether to install it. Close only dismisses the dialog.
 * Install opens an update progress dialog with the same service, update and onApply, which
 * downloads the update and then passes it on.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.melrizo.player.vo.AutoUpdate;

import java.util.function.Consumer;

import core.R;
import update.UpdateService;

/** Asks before an update is downloaded and applied. */
public class UpdatePromptDialog extends AlertDialog {
    public UpdatePromptDialog(Context context, UpdateService updateService, AutoUpdate autoUpdate, Consumer<AutoUpdate> onApply) {
        super(context);
        setTitle(R.string.update_title);
        setMessage(context.getString(R.string.update_prompt, autoUpdate.version));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_close), (dialog, which) -> dismiss());
        setButton(BUTTON_POSITIVE, context.getString(R.string.update_install),
                (dialog, which) -> new UpdateProgressDialog(context, updateService, autoUpdate, onApply).show());
    }
}
