package R4;

import android.content.Context;

import core.R;

/** Build settings of the app. */
public class AppSettings {
    private final Context context;

    /**
     * Holds only the context, to read the flavour resource at each call.
     */
    public AppSettings(Context context) {
        this.context = context;
    }

    /** The build flavour (values/remote.xml): 1 is the dev build, any other value Fire OS. */
    public int getFlavor() {
        // Read from the resources at each call, so it always follows the build's values.
        return context.getResources().getInteger(R.integer.flavor);
    }
}
