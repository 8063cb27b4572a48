/*
 * A message dialog with two layout buttons: OK only closes it, and the optional action button
 * closes it, then runs the runnable from setOnButtonClick, if any. update can change the text, the
 * buttons and whether the dialog can be cancelled while it shows.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import core.R;

/** A message with an OK button, or with an action button and, when hasOK, an OK button. */
public class MessageDialog extends Dialog {
    /**
     * Read at click time, so it can be set or replaced after construction.
     */
    private Runnable onButtonClick;

    public MessageDialog(Context context, String message) {
        this(context, message, null, true);
    }

    public MessageDialog(Context context, String message, String button, boolean hasOK) {
        super(context);
        setContentView(R.layout.dialog_message);
        findViewById(R.id.message_ok).setOnClickListener(view -> dismiss());
        findViewById(R.id.message_button).setOnClickListener(view -> {
            dismiss();
            if (onButtonClick != null) {
                onButtonClick.run();
            }
        });
        update(message, button, hasOK);
    }

    /** Without OK the dialog stays until its action button is pressed. */
    public void update(String message, String button, boolean hasOK) {
        ((TextView) findViewById(R.id.message_text)).setText(message);
        Button action = findViewById(R.id.message_button);
        action.setText(button);
        // A null label hides the action button.
        action.setVisibility(button != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.message_ok).setVisibility(hasOK ? View.VISIBLE : View.GONE);
        // Back and outside taps dismiss only while OK is shown.
        setCancelable(hasOK);
    }

    public void setOnButtonClick(Runnable onButtonClick) {
        this.onButtonClick = onButtonClick;
    }
}
