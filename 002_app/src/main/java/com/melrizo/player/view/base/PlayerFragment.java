package com.melrizo.player.view.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.PlayerCache;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.PlayerData;

import java.io.File;
import java.util.Collections;
import java.util.List;

import content.ContentFragment;
import core.R;
import events.PlayerListener;

/**
 * Plays a PlayerData: each item of the playlist (or the one asset) shows in turn for its duration,
 * as its image file (decoded through the app's player cache), or as its name where the file can't
 * be shown here; an interactive kiosk item with a page starts a kiosk session on the host. Left and
 * right keys go to the previous and next item.
 */
public abstract class PlayerFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Assets> items = Collections.emptyList();
    private boolean autoPlay;
    private AppConfig config;
    private int index;
    private boolean playing;
    private ImageView image;
    private TextView name;
    /**
     * One Runnable instance, so removeCallbacks finds the advance that is pending.
     */
    private final Runnable advance = () -> show(index + 1);

    /**
     * A ContentFragment for a player, else a DisplayFragment; null when there is nothing to play.
     * With autoPlay off the first item waits for reset().
     */
    public static PlayerFragment newInstance(PlayerData data, boolean isPlayer, boolean autoPlay) {
        if (data == null) return null;
        // The playlist wins over the single asset, and a playlist with null assets falls back to
        // the asset.
        List<Assets> items = data.playlist != null && data.playlist.assets != null
            ? data.playlist.assets
            : data.asset != null ? Collections.singletonList(data.asset) : null;
        // An empty playlist gives no fragment rather than one with nothing to show.
        if (items == null || items.isEmpty()) return null;
        PlayerFragment fragment = isPlayer ? new ContentFragment() : new DisplayFragment();
        // These are set on the instance, not as arguments, so a fragment the system re-creates has
        // an empty list and show() does nothing.
        fragment.items = items;
        fragment.autoPlay = autoPlay;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player, container, false);
        image = root.findViewById(R.id.player_image);
        name = root.findViewById(R.id.player_name);
        // A config applied before the views existed is applied now.
        if (config != null) applyConfig(config);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current item again, and its full duration starts over.
        if (autoPlay) show(index);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer stops, but the item stays on screen, so isBusy can stay true.
        handler.removeCallbacks(advance);
        playing = false;
    }

    /** Shows item i (wrapping round) and sets the timer for the next. */
    private void show(int i) {
        // Before onCreateView, or after the view is gone, there is nothing to draw into.
        if (items.isEmpty() || getView() == null) return;
        // Floor modulo lets negative indexes wrap: with 5 items, -1 becomes 4 and 5 becomes 0.
        index = (i % items.size() + items.size()) % items.size();
        Assets item = items.get(index);
        String path = item.url == null ? null : item.url.replaceFirst("^file://", "");
        PlayerCache cache = App.getInstance().playerCache;
        Bitmap bitmap = path != null ? cache.get(path) : null;
        // Decoded only on a cache miss; a file that fails to decode is not cached and is tried
        // again each time.
        if (bitmap == null && path != null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) cache.put(path, bitmap);
        }
        image.setImageBitmap(bitmap);
        image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        name.setText(item.name);
        name.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
        handler.removeCallbacks(advance);
        // Durations are in seconds, so 15 gives 15000 ms; zero or less falls back to 10 s.
        handler.postDelayed(advance, (item.duration > 0 ? item.duration : 10) * 1000L);
        playing = true;
        if ("interactiveKiosk".equals(item.mAppType) && item.url != null) {
            // A session starts every time this item shows, including after wrapping round or a key
            // press. The hosting activity must implement PlayerListener, or the cast throws.
            KioskSession session = new KioskSession();
            session.url = item.url;
            ((PlayerListener) requireActivity()).startKioskSession(new KioskPlayer(), session);
        }
    }

    /** True while the items advance. */
    public boolean isPlaying() {
        return playing;
    }

    /** True while an item is on screen, playing or paused. */
    public boolean isBusy() {
        // A paused item still counts as busy; before the view exists, the answer is false.
        return image != null && (image.getVisibility() == View.VISIBLE || name.getVisibility() == View.VISIBLE);
    }

    /** Left and right go to the previous and next item; other keys are not handled. */
    public boolean handleKeyCode(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Moving by key restarts the timer with the new item's duration.
            show(index - 1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            show(index + 1);
            return true;
        }
        return false;
    }

    /** Plays again from the first item. */
    public void reset() {
        // Works with autoPlay off too, and starts the timer.
        show(0);
    }

    /** Applies the config's background colour and image scaling. */
    public void applyConfig(AppConfig config) {
        this.config = config;
        // Before the view exists, the config is only kept; onCreateView applies it.
        if (image == null) return;
        // Takes #RRGGBB, #AARRGGBB or a colour name; anything else makes parseColor throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(config.backgroundColor)) {
            ((View) image.getParent()).setBackgroundColor(Color.parseColor(config.backgroundColor));
        }
        // fitScreen fills the view and crops the edges; otherwise the whole image shows, with bars
        // where needed.
        image.setScaleType(config.fitScreen ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }
}
