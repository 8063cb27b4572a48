/*
 * Downloads the given update each time the dialog starts, showing the percent on a bar and in
 * text. Progress values arrive on the main thread. On completion it closes and passes the update
 * to onApply. An error leaves it open with the failure message until cancel closes it. Stopping
 * the dialog disposes the download.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrizo.player.vo.AutoUpdate;

import java.util.function.Consumer;

import core.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import update.UpdateService;

/** Downloads the update while showing its progress, then hands it on to be applied. */
public class UpdateProgressDialog extends Dialog {
    private final UpdateService updateService;
    private final AutoUpdate autoUpdate;
    private final Consumer<AutoUpdate> onApply;
    private Disposable download;

    public UpdateProgressDialog(Context context, UpdateService updateService, AutoUpdate autoUpdate, Consumer<AutoUpdate> onApply) {
        super(context);
        this.updateService = updateService;
        this.autoUpdate = autoUpdate;
        this.onApply = onApply;
        setTitle(R.string.update_title);
        setContentView(R.layout.dialog_update_progress);
        findViewById(R.id.update_cancel).setOnClickListener(view -> dismiss());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ProgressBar bar = findViewById(R.id.update_progress);
        TextView text = findViewById(R.id.update_text);
        // Starts at 0 percent until the first progress value arrives.
        text.setText(getContext().getString(R.string.update_downloading, autoUpdate.version, 0));
        download = updateService.download(autoUpdate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(percent -> {
                    bar.setProgress(percent);
                    text.setText(getContext().getString(R.string.update_downloading, autoUpdate.version, percent));
                }, error -> text.setText(getContext().getString(R.string.update_failed, error.getMessage())), () -> {
                    // Closed before onApply is called.
                    dismiss();
                    onApply.accept(autoUpdate);
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing on stop ends the download whenever the dialog closes, whether by cancel or
        // after completion.
        download.dispose();
    }
}
