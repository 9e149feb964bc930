/*
 * Holds small WiFi queries. One reports whether the WiFi network is connected or connecting, and
 * counts a missing service or WiFi network as not connected. The other reads the MAC address from
 * the current connection info.
 */
package co.selrania.android.utils.network;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

public class WifiConnectivityUtils {

    /**
     * Checks if the device is using a WiFi network.
     * @param context required by the {@link ConnectivityManager} to check the connection status.
     * @return true if the user is using WiFi, false otherwise.
     */
    public static boolean hasWifiConnection(@NonNull Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            final NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnectedOrConnecting();
        }

        return false;
    }

    /**
     * Gets the device MAC address.
     *
     * @param context required by the WifiManager.
     * @return the mac address, or an empty string if it could not be read.
     */
    @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
    public static String getMacAddress(@NonNull Context context) {
        // Any exception here, including one from a null service or null connection info or from a
        // missing permission, is printed to stderr and turned into an empty string.
        try {
            final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            return wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
