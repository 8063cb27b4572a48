/*
 * Lists the maker and model, the Android release and API level, the active network's IPv4 address
 * and the serial number, with an OK button that closes it.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Build;

import com.melrizo.player.util.SystemUtils;

import java.net.Inet4Address;

import core.R;

/** The device model, Android version, network address and serial number. */
public class SystemInfoDialog extends AlertDialog {
    public SystemInfoDialog(Context context) {
        super(context);
        // Remains the no-network text when there is no active network link or it has no IPv4
        // address.
        String address = context.getString(R.string.system_info_no_network);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        LinkProperties link = connectivity.getLinkProperties(connectivity.getActiveNetwork());
        if (link != null) {
            for (LinkAddress linkAddress : link.getLinkAddresses()) {
                // IPv6 addresses are skipped; with several IPv4 ones, the last listed is shown.
                if (linkAddress.getAddress() instanceof Inet4Address) {
                    address = linkAddress.getAddress().getHostAddress();
                }
            }
        }
        setTitle(R.string.system_info_title);
        setMessage(context.getString(R.string.system_info_message, Build.MANUFACTURER + " " + Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, address, SystemUtils.getSerialNumber()));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok), (dialog, which) -> dismiss());
    }
}
