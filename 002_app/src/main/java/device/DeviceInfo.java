package device;

/**
 * This device as the menu header names it.
 */
public class DeviceInfo {
    /**
     * The label is fixed at construction.
     */
    public final String label;

    public DeviceInfo(String label) {
        this.label = label;
    }
}
