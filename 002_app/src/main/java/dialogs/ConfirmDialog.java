/*
 * Asks a question with no title and hands the button taps to the listener; AlertDialog closes
 * itself after either button.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/** A question with a cancel and a confirm button. */
public class ConfirmDialog extends AlertDialog {
    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    public ConfirmDialog(Context context, String message, String cancel, String confirm, Listener listener) {
        super(context);
        setMessage(message);
        setButton(BUTTON_NEGATIVE, cancel, (dialog, which) -> listener.onCancel());
        setButton(BUTTON_POSITIVE, confirm, (dialog, which) -> listener.onConfirm());
    }
}
