package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import com.melrizo.player.view.main.CustomDrawerLayout;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.vo.PowerByMelriZo;

import core.R;

/**
 * The views of {@code activity_main}, looked up once by id.
 */
public class MainBinding {
    public final CustomDrawerLayout drawer;
    public final ListView menuList;
    public final FrameLayout playerContainer;
    public final View cameraPreview;
    public final TextClock clock;
    public final PoweredBy poweredBy;
    public final IdleScreen idleScreen;
    /** The binding's variables, as a generated binding keeps them. */
    public MainViewModel viewModel;
    /**
     * Both variables stay null until their setters run.
     */
    public MainActivity activity;
    private final View root;

    /**
     * Every id must exist in the layout. The lookups run once here and are never redone.
     */
    public MainBinding(View root) {
        this.root = root;
        drawer = root.findViewById(R.id.drawer);
        menuList = root.findViewById(R.id.menu_list);
        playerContainer = root.findViewById(R.id.player_container);
        cameraPreview = root.findViewById(R.id.camera_preview);
        clock = root.findViewById(R.id.clock);
        // powered_by must be a TextView, and idle_screen must hold the idle banner and the three
        // rows.
        poweredBy = new PoweredBy(root.findViewById(R.id.powered_by));
        idleScreen = new IdleScreen(root.findViewById(R.id.idle_screen));
    }

    public View getRoot() {
        return root;
    }

    /**
     * This only stores the view model; nothing is redrawn here.
     */
    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /** The "powered by" line under the player. */
    public static class PoweredBy {
        private final TextView text;

        PoweredBy(TextView text) {
            this.text = text;
        }

        /** Shows the line when the content names one; the time zone is the player's. */
        public void show(PowerByMelriZo powerBy, String timeZone) {
            // With no object or no text the line is hidden, so text from earlier content does not
            // stay visible.
            if (powerBy == null || powerBy.text == null) {
                hide();
                return;
            }
            text.setText(text.getContext().getString(R.string.powered_by, powerBy.text));
            text.setVisibility(View.VISIBLE);
        }

        public void hide() {
            text.setVisibility(View.GONE);
        }
    }

    /** What shows while nothing is assigned: a notice banner and the code, name and info rows. */
    public static class IdleScreen {
        public final Banner banner;
        public final Row codeRow;
        public final Row nameRow;
        public final Row infoRow;

        IdleScreen(View root) {
            // idle_banner must be a TextView, or construction throws ClassCastException.
            banner = new Banner(root.findViewById(R.id.idle_banner));
            codeRow = new Row(root.findViewById(R.id.code_row));
            nameRow = new Row(root.findViewById(R.id.name_row));
            infoRow = new Row(root.findViewById(R.id.info_row));
        }
    }

    public static class Banner {
        private final TextView text;

        Banner(TextView text) {
            this.text = text;
        }

        /** Tells that the given version of the app is available. */
        public void show(String version) {
            // Showing replaces any earlier version text. hide() only changes the visibility and
            // keeps the text.
            text.setText(text.getContext().getString(R.string.update_notice, version));
            text.setVisibility(View.VISIBLE);
        }

        public void hide() {
            text.setVisibility(View.GONE);
        }
    }

    public static class Row {
        public final TextView value;

        Row(View row) {
            // Each row's layout needs a child with the id value.
            value = row.findViewById(R.id.value);
        }
    }
}
