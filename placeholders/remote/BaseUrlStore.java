package remote;

/** PLACEHOLDER (dialogs branch only) for the remote part's BaseUrlStore: the member the wizard calls. */
public class BaseUrlStore {
    public String defaultBaseUrl() {
        return "http://127.0.0.1:1/";
    }
}
