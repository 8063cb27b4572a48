package screen;

import com.melrizo.player.view.main.MainActivity;

/**
 * The main screen's component: sets the activity's injected fields.
 */
public interface MainComponent {
    /**
     * Must run before the activity reads any field it sets.
     */
    void inject(MainActivity activity);
}
