package remote;

/** PLACEHOLDER (dialogs branch only) for the remote part's RemoteComponent: the member the wizard calls. */
public class RemoteComponent {
    public BaseUrlStore baseUrlStore() {
        return new BaseUrlStore();
    }
}
