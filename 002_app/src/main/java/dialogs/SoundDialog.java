/*
 * A volume slider and a list of audio outputs. The slider starts at the saved percent. Each user
 * move is scaled to the music stream's own range and set on the stream, and the percent goes to
 * the listener. The outputs come from the app's audio router with its active route checked, and a
 * tap asks the router to switch.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melrizo.player.App;

import java.util.ArrayList;
import java.util.List;

import app.audio.route.AudioRouter;
import app.audio.route.OutputRoute;
import core.R;
import preferences.AppPreferences;

/**
 * The music volume in percent, from the saved one; a change goes to the stream and to the listener,
 * which saves it. The audio outputs: the active one marked, a tap selects.
 */
public class SoundDialog extends Dialog {
    public interface Listener {
        void onVolumeChanged(int volume);
    }

    public SoundDialog(Context context, Listener listener, AppPreferences prefs) {
        super(context);
        setTitle(R.string.sound_title);
        setContentView(R.layout.dialog_sound);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The number of stream steps varies by device, so the percent is scaled against this
        // maximum.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar volume = findViewById(R.id.sound_volume);
        volume.setProgress(prefs.getVolume());
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int percent, boolean fromUser) {
                // Only moves made by the user are applied; progress set from code is ignored.
                if (fromUser) {
                    // For example, 50 percent of a maximum of 15 is 7.5, which rounds to 8.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(percent * max / 100f), 0);
                    listener.onVolumeChanged(percent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        AudioRouter router = App.getInstance().audioRouter;
        List<OutputRoute> routes = router.getRoutes();
        List<String> names = new ArrayList<>();
        for (OutputRoute route : routes) {
            names.add(route.getRouteName());
        }
        ListView list = findViewById(R.id.sound_routes);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        // Rows follow the order of routes, so indexOf finds the active route's row.
        list.setItemChecked(routes.indexOf(router.getActiveRoute()), true);
        list.setOnItemClickListener((parent, view, position, id) -> router.selectRoute(routes.get(position)));
    }
}
