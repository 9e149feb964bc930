/*
 * Reports whether an Ethernet network is connected or connecting, and counts a missing
 * connectivity service or a device without Ethernet support as not connected.
 */
package co.selrania.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

public class EthernetConnectivityUtils {

    /**
     * Checks if the device has an Ethernet network connection.
     * @param context required by the {@link ConnectivityManager} to check the connection status.
     * @return true if the user is using Ethernet connection, false otherwise.
     */
    public static boolean hasEthernetConnection(@NonNull Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // getNetworkInfo returns null when the device has no network of this type, and that
            // case is answered with false.
            final NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            return info != null && info.isConnectedOrConnecting();
        }
        return false;
    }
}
