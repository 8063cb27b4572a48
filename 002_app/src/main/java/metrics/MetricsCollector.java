package metrics;

/**
 * The screen's metrics, handed to the player fragments; none are collected yet.
 */
public class MetricsCollector {
    /**
     * Takes nothing and holds no state.
     */
    public MetricsCollector() {
    }
}
