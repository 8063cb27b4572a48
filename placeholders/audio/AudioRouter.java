package app.audio.route;

import java.util.ArrayList;
import java.util.List;

/** PLACEHOLDER (dialogs branch only) for the audio part's AudioRouter: the members SoundDialog calls. */
public class AudioRouter {
    public List<OutputRoute> getRoutes() {
        return new ArrayList<>();
    }

    public OutputRoute getActiveRoute() {
        return null;
    }

    public void selectRoute(OutputRoute newRoute) {
    }
}
