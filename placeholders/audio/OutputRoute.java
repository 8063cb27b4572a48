package app.audio.route;

/** PLACEHOLDER (dialogs branch only) for the audio part's OutputRoute: the member SoundDialog calls. */
public abstract class OutputRoute {
    public abstract String getRouteName();
}
