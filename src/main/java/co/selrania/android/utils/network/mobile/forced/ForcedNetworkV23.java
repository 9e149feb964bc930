/*
 * Undoes a process-wide network binding by unregistering the callback given at construction and
 * clearing the network the process is bound to.
 */
package co.selrania.android.utils.network.mobile.forced;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.annotation.NonNull;

public class ForcedNetworkV23 extends ForcedNetwork {
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * This must be the same callback instance that was registered, or unregistering cannot find
     * it.
     */
    public ForcedNetworkV23(@NonNull ConnectivityManager.NetworkCallback mNetworkCallback) {
        this.mNetworkCallback = mNetworkCallback;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void reset(@NonNull Context context, @NonNull int networkType) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(mNetworkCallback);
        // Passing null removes the process binding, so new sockets follow the default network;
        // networkType goes unused.
        connectivityManager.bindProcessToNetwork(null);
    }
}
