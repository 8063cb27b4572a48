package screen;

/**
 * State the main screen keeps for its lifetime; it holds nothing yet.
 */
public class ActivityState {
    /**
     * Nothing to set up: the class has no fields.
     */
    public ActivityState() {
    }
}
