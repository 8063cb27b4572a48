/*
 * Builds the main screen's view model from the view given to the constructor and the shared
 * services held by the app component; each call makes a new instance.
 */
package screen;

import com.melrizo.player.AppComponent;
import com.melrizo.player.view.main.MainViewModel;

/**
 * Makes the main screen's view model, driving the given view.
 */
public class MainModule {
    private final MainView view;

    public MainModule(MainView view) {
        this.view = view;
    }

    public MainViewModel provideViewModel(AppComponent app) {
        return new MainViewModel(view, app.context, app.requestProxy, app.baseUrlStore, app.repository,
            app.backgroundMusicController, app.updateService, app.preferences, app.schedulerProvider);
    }
}
