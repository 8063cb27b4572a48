package remote;

/** One base URL the store offers for requests. */
public class BaseUrlEntry {
    /**
     * A URL exactly as it stands in the saved or configured list.
     */
    public final String url;

    public BaseUrlEntry(String url) {
        this.url = url;
    }
}
