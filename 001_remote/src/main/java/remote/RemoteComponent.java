package remote;

import android.content.Context;

/** PLACEHOLDER (audio branch) for the remote part's RemoteComponent; the remote branch's version replaces it. */
public class RemoteComponent {
    public RemoteComponent(Context context) {
    }

    public DeviceRemoteService deviceRemoteService() {
        return null;
    }
}
