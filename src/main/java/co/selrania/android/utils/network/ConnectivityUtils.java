/*
 * Two static network helpers: a connectivity check that accepts null, and a host lookup packed
 * into an int.
 */
package co.selrania.android.utils.network;

import android.content.Context;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.net.UnknownHostException;

import co.selrania.android.application.util.ContextUtilsKt;

public class ConnectivityUtils {

    /**
     * Checks if the device has a connected network of any kind.
     * @param context required by the ConnectivityManager; null counts as no connection.
     * @return true if the active network is connected, false otherwise.
     */
    public static boolean hasNetworkConnection(@Nullable Context context) {
        // The null check short-circuits, so the context extension is never called with null.
        return context != null && ContextUtilsKt.getHasNetworkConnection(context);
    }

    /**
     * Resolves a host name to its IPv4 address, packed in an int as
     * ConnectivityManager.requestRouteToHost expects it (first byte in the lowest bits).
     * @param hostname host name or dotted address
     * @return the address, or -1 if the host could not be resolved to an IPv4 address
     */
    public static int lookupHost(String hostname) {
        final InetAddress inetAddress;
        try {
            // Resolving a name may perform a blocking DNS lookup.
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            return -1;
        }
        final byte[] addrBytes = inetAddress.getAddress();
        // IPv6 results have 16 bytes and are rejected here.
        if (addrBytes.length != 4) {
            return -1;
        }
        // The masks undo Java's signed bytes: 192 is held as -64, and without & 0xff its sign
        // extension would fill the upper bits. Bytes a.b.c.d are packed as d<<24 | c<<16 | b<<8 |
        // a.
        return ((addrBytes[3] & 0xff) << 24)
                | ((addrBytes[2] & 0xff) << 16)
                | ((addrBytes[1] & 0xff) << 8)
                | (addrBytes[0] & 0xff);
    }
}
