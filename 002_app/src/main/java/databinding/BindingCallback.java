/*
 * Keeps the idle screen, error view and player container under one root in step with the view
 * model. On every property change it reads the whole state again and re-applies all of it.
 * contentState makes exactly one of the three containers visible, or none if it matches no known
 * state. Each pass also refills the three idle rows, the error image and message, and the player
 * banner's text, colour and position.
 */
package databinding;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.vo.ErrorObject;

import core.R;

/**
 * Applies the view model's content state to the views under the root: which of idle screen, error
 * view and player shows, the idle rows, the error, and the player's banner.
 */
public class BindingCallback extends Observable.OnPropertyChangedCallback {
    private final View root;
    private final MainViewModel viewModel;

    public BindingCallback(View root, MainViewModel viewModel) {
        this.root = root;
        this.viewModel = viewModel;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        // Sender and propertyId are ignored: a change to any property redraws everything.
        int state = viewModel.contentState.get();
        show(R.id.idle_screen, state == MainViewModel.IDLE);
        show(R.id.error_view, state == MainViewModel.ERROR);
        show(R.id.player_container, state == MainViewModel.PLAYER);
        // Each row is a layout that holds its own TextView with id value, so text() looks inside
        // the row.
        text(R.id.code_row, viewModel.pairingCode);
        text(R.id.name_row, viewModel.deviceName);
        text(R.id.info_row, viewModel.deviceInfo);
        // A null error clears both the image (resource 0) and the message.
        ErrorObject error = viewModel.error.getValue();
        ImageView image = root.findViewById(R.id.error_image);
        image.setImageResource(error != null && error.isImage() ? error.drawable : 0);
        ((TextView) root.findViewById(R.id.error_message)).setText(error != null ? error.message : null);
        TextView banner = root.findViewById(R.id.player_banner);
        // The banner shows only when it has text, but its colour and gravity are still applied
        // while it is hidden.
        banner.setVisibility(viewModel.bannerText != null ? View.VISIBLE : View.GONE);
        banner.setText(viewModel.bannerText);
        // bannerColor is a string for Color.parseColor, such as "#rrggbb"; null gives a
        // transparent background.
        banner.setBackgroundColor(viewModel.bannerColor != null ? Color.parseColor(viewModel.bannerColor) : Color.TRANSPARENT);
        ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity = "top".equals(viewModel.bannerGravity)
            ? Gravity.TOP : "center".equals(viewModel.bannerGravity) ? Gravity.CENTER : Gravity.BOTTOM;
        // Changing gravity on the existing layout params does not take effect until a new layout
        // pass is requested.
        banner.requestLayout();
    }

    private void show(int id, boolean visible) {
        root.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void text(int rowId, String value) {
        ((TextView) root.findViewById(rowId).findViewById(R.id.value)).setText(value);
    }
}
