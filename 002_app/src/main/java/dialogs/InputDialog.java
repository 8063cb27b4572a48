/*
 * Shows the zone's current time, a message and a text field. The submit button trims the text and
 * marks the field with an error while it is empty. Otherwise it closes the dialog, then hands the
 * trimmed text to onSubmit.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.Consumer;

import core.R;

/** A text field; its text is handed on when not empty. */
public class InputDialog extends Dialog {
    public InputDialog(Context context, String timeZone, String message, Consumer<String> onSubmit) {
        super(context);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.input_time)).setText(ZoneTime.now(timeZone));
        ((TextView) findViewById(R.id.input_message)).setText(message);
        EditText text = findViewById(R.id.input_text);
        findViewById(R.id.input_submit).setOnClickListener(view -> {
            // Text of only spaces counts as empty, since it is trimmed first.
            String input = text.getText().toString().trim();
            if (input.isEmpty()) {
                text.setError(context.getString(R.string.input_empty));
            } else {
                dismiss();
                onSubmit.accept(input);
            }
        });
    }
}
