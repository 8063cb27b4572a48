/*
 * Checks for an update each time the dialog starts and disposes the check when it stops. The
 * result arrives on the main thread. An update found is stored and enables the install button,
 * which hands it to onUpdate. An error shows its message, and completing with nothing found shows
 * the up-to-date text.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.melrizo.player.vo.AutoUpdate;

import java.util.function.Consumer;

import core.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import update.UpdateService;

/** Asks for an update while showing; offers the one found, or says the app is up to date. */
public class UpdateDialog extends AlertDialog {
    private final UpdateService updateService;
    /**
     * Null until the check finds an update; install stays disabled until then.
     */
    private AutoUpdate update;
    private Disposable check;

    public UpdateDialog(Context context, UpdateService updateService, Consumer<AutoUpdate> onUpdate) {
        super(context);
        this.updateService = updateService;
        setTitle(R.string.update_title);
        setMessage(context.getString(R.string.update_checking));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_close), (dialog, which) -> dismiss());
        setButton(BUTTON_POSITIVE, context.getString(R.string.update_install), (dialog, which) -> onUpdate.accept(update));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Disabled at every start, since a restarted dialog runs a fresh check.
        getButton(BUTTON_POSITIVE).setEnabled(false);
        check = updateService.checkForUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    update = found;
                    setMessage(getContext().getString(R.string.update_available, found.version));
                    getButton(BUTTON_POSITIVE).setEnabled(true);
                }, error -> setMessage(getContext().getString(R.string.update_failed, error.getMessage())),
                        () -> setMessage(getContext().getString(R.string.update_none)));
    }

    @Override
    protected void onStop() {
        super.onStop();
        check.dispose();
    }
}
