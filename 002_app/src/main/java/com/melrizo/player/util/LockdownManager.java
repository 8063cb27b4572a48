/*
 * Shows a password dialog and runs the unlock listener when the typed text equals the password
 * passed to promptPassword; any other text shows a short toast. The open dialog is kept in a
 * field, so a second prompt while it shows does nothing, and dismiss closes it and forgets it. The
 * listener must be set before a matching password is confirmed, because the OK handler runs it
 * directly.
 */
package com.melrizo.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import core.R;
import preferences.AppPreferences;
import schedulers.SchedulerProvider;

/**
 * Asks for the lockdown password; a right one calls the unlock listener.
 */
public class LockdownManager {
    private final Activity activity;
    private Runnable onUnlock;
    private AlertDialog dialog;

    public LockdownManager(Activity activity, SchedulerProvider schedulers, AppPreferences settings) {
        this.activity = activity;
    }

    public void setOnUnlockListener(Runnable onUnlock) {
        this.onUnlock = onUnlock;
    }

    /** Shows the prompt unless it already shows. */
    public void promptPassword(String password) {
        if (dialog != null && dialog.isShowing()) return;
        EditText input = new EditText(activity);
        input.setId(R.id.lockdown_password);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.lockdown_title)
            .setView(input)
            .setPositiveButton(android.R.string.ok, (d, which) -> {
                // TextUtils.equals compares the Editable's characters with the String, so a null
                // password never matches typed text.
                if (TextUtils.equals(input.getText(), password)) {
                    onUnlock.run();
                } else {
                    Toast.makeText(activity, R.string.lockdown_wrong, Toast.LENGTH_SHORT).show();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
