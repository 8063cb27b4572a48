/*
 * Builds the drawer's list rows from an inflated menu resource that is never shown itself; the
 * MenuBuilder only supplies items, titles, ids and checkability. Switch states are cached in a
 * sparse array keyed by item id, filled from AppPreferences by refreshState and overwritten one id
 * at a time by the setters, while the other fields feed the text beside some titles. Each state
 * change calls notifyDataSetChanged so the list rebinds, except setIndicator, whose value shows
 * only at the next rebind.
 */
package screen;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SwitchCompat;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;

import camera.CameraController;
import core.R;
import preferences.AppPreferences;
import update.UpdateService;

/**
 * The drawer's rows: one per item of {@code R.menu.main_menu}, the item's id as the row id.
 * Checkable items show a switch with their setting; some rows show a value beside the title.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private final AppPreferences settings;
    private final UpdateService updateService;
    private final MenuBuilder menu;
    /**
     * Ids missing from the array read as false in getView, so a checkable item with no setting
     * here shows unchecked.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private boolean indicator;
    private boolean adminMode;
    private String updateVersion;

    public MenuAdapter(Context context, AppPreferences settings, UpdateService updateService,
            CameraController cameraController, DeviceConfig deviceConfig) {
        this.context = context;
        this.settings = settings;
        this.updateService = updateService;
        menu = new MenuBuilder(context);
        // Inflated once, so the rows and their order follow the menu resource for the adapter's
        // whole lifetime.
        new MenuInflater(context).inflate(R.menu.main_menu, menu);
        // Seeds the switches before the first getView.
        refreshState();
    }

    /** Reads every switch from the settings again. */
    public void refreshState() {
        checked.put(R.id.menu_autoplay, settings.isAutoplay());
        checked.put(R.id.menu_only_video, settings.isOnlyPlayVideo());
        checked.put(R.id.menu_mini_debug, settings.isMiniDebug());
        checked.put(R.id.menu_sleep, settings.isSleepMode());
        checked.put(R.id.menu_show_clock, settings.isShowClock());
        checked.put(R.id.menu_show_status, settings.isShowStatus());
        checked.put(R.id.menu_keep_awake, settings.isKeepAwake());
        checked.put(R.id.menu_debug, settings.isDebug());
        checked.put(R.id.menu_save_locally, settings.isSaveLocally());
        checked.put(R.id.menu_analytics, settings.isAnalyticsEnabled());
        checked.put(R.id.menu_render, settings.isRenderAllowed());
        checked.put(R.id.menu_camera, settings.isCameraEnabled());
        checked.put(R.id.menu_lock, settings.isLocked());
        notifyDataSetChanged();
    }

    /** On opening the drawer: the switches, and whether an update is offered. */
    public void refresh() {
        refreshState();
        // checkForUpdate sets no scheduler, so this runs synchronously on the calling thread; an
        // empty result leaves any earlier updateVersion in place, and errors are dropped.
        updateService.checkForUpdate().subscribe(update -> {
            updateVersion = update.version;
            notifyDataSetChanged();
        }, e -> { });
    }

    public void onSleepTimeChanged() {
        notifyDataSetChanged();
    }

    public void setDevice(Device device) {
        adminMode = device.isAdminMode();
        notifyDataSetChanged();
    }

    /**
     * Must not be null, because the value is unboxed into the primitive field.
     */
    public void setIndicator(Boolean syncing) {
        indicator = syncing;
    }

    public void setLocked(boolean locked) {
        set(R.id.menu_lock, locked);
    }

    public void setCameraEnabled(boolean enabled) {
        set(R.id.menu_camera, enabled);
    }

    public void setOnlyPlayVideo(boolean onlyVideo) {
        set(R.id.menu_only_video, onlyVideo);
    }

    public void setDebug(boolean debug) {
        set(R.id.menu_debug, debug);
    }

    public void setSaveLocally(boolean saveLocally) {
        set(R.id.menu_save_locally, saveLocally);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        set(R.id.menu_analytics, enabled);
    }

    public void setRenderAllowed(boolean allowed) {
        set(R.id.menu_render, allowed);
    }

    /**
     * Shared by the setters: changes one switch without rereading the settings, so the array can
     * differ from AppPreferences until the next refreshState.
     */
    private void set(int id, boolean on) {
        checked.put(id, on);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are menu item ids, so click handlers can match R.id.menu_* values rather than
        // positions.
        return menu.getItem(position).getItemId();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Recycled rows are reused; every view in the row is rebound below, so nothing from a
        // previous item stays visible.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.menu_row, parent, false);
        }
        MenuItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        SwitchCompat toggle = row.findViewById(R.id.switch_toggle);
        // The switch is hidden for plain items but still set from the array, which reads false for
        // them.
        toggle.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        toggle.setChecked(checked.get(item.getItemId()));
        ((TextView) row.findViewById(R.id.row_value)).setText(valueOf(item.getItemId()));
        return row;
    }

    /** The value some rows show beside their title. */
    private String valueOf(int id) {
        if (id == R.id.menu_sleep && settings.isSleepMode()) {
            return settings.getSleepTime();
        } else if (id == R.id.menu_sound) {
            return settings.getVolume() + "%";
        } else if (id == R.id.menu_mode) {
            // getMode returns a string resource id, resolved here to its text.
            return context.getString(settings.getMode());
        } else if (id == R.id.menu_sync_now && indicator) {
            return context.getString(R.string.syncing);
        } else if (id == R.id.menu_update && updateVersion != null) {
            return context.getString(R.string.update_notice, updateVersion);
        } else if (id == R.id.menu_admin) {
            return context.getString(adminMode ? R.string.admin_mode_on : R.string.admin_mode_off);
        }
        return null;
    }
}
