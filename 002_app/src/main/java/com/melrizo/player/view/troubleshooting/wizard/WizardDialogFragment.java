/*
 * Shows a dialog titled with the device serial from the fragment's arguments, first saying that
 * checks are running and then listing each check's result. The checks run once on an IO thread
 * when the dialog is created, and the joined result replaces the message on the main thread. They
 * run in order: whether there is a network, whether the backend answers, and whether a device id
 * is stored. The subscription is kept in steps and disposed in onDestroy, so a result that arrives
 * later is not delivered.
 */
package com.melrizo.player.view.troubleshooting.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.melrizo.player.App;

import java.io.IOException;

import core.R;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Troubleshooting for this device: runs its steps in order (network, backend reachable,
 * registered) and shows each one's result.
 */
public class WizardDialogFragment extends DialogFragment {
    private Disposable steps;

    /**
     * The serial goes into the fragment's arguments rather than a field, so it is still there when
     * the system recreates the fragment; onCreateDialog reads it back under the same "serial" key.
     */
    public static WizardDialogFragment newInstance(String serial) {
        WizardDialogFragment fragment = new WizardDialogFragment();
        Bundle args = new Bundle();
        args.putString("serial", serial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.wizard_title, requireArguments().getString("serial")))
                .setMessage(R.string.wizard_checking)
                .setPositiveButton(R.string.dialog_close, null)
                .create();
        // Only the application context goes to the background callable, so the work does not hold
        // on to the fragment's activity.
        Context context = requireContext().getApplicationContext();
        // The dialog is created before this starts, so setMessage always has a built dialog to
        // update; until the result comes, the "checking" message stays.
        steps = Single.fromCallable(() -> runSteps(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dialog::setMessage);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending result from reaching the dialog after the fragment is gone.
        steps.dispose();
    }

    private static String runSteps(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Any non-null active network passes this step, without checking whether it reaches the
        // internet.
        boolean network = connectivity.getActiveNetwork() != null;
        boolean backend = false;
        // With no network the backend step is not tried and is reported as failed.
        if (network) {
            Request request = new Request.Builder().url(App.getInstance().remote.baseUrlStore().defaultBaseUrl()).build();
            // Any response counts as reachable, whatever its HTTP status, because only a thrown
            // exception leaves backend false; try-with-resources closes the response.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                backend = true;
            } catch (IOException | IllegalArgumentException e) {
                // no answer, or no usable base URL: the step fails
            }
        }
        // Checked whatever the network result was: a stored device id is enough.
        boolean registered = App.getInstance().preferences.getDeviceId() != null;
        // Each step adds one line ending in a newline, in the order network, backend, registered.
        return step(context, R.string.wizard_network, network)
                + step(context, R.string.wizard_backend, backend)
                + step(context, R.string.wizard_registered, registered);
    }

    private static String step(Context context, int name, boolean passed) {
        // For example, a failed backend step becomes the backend label, ": ", then the failed
        // label, then "\n".
        return context.getString(name) + ": " + context.getString(passed ? R.string.wizard_ok : R.string.wizard_failed) + "\n";
    }
}
