/*
 * Forces cellular use on Marshmallow and later. It asks ConnectivityManager for a cellular network
 * with internet capability, and when one becomes available it reports success and binds the whole
 * process to it, so later sockets use that network. Losing the network reports failure, and the
 * other callbacks only pass through to super. The returned ForcedNetworkV23 is built from the same
 * NetworkCallback instance, which is the object ConnectivityManager needs to release the request.
 */
package co.selrania.android.utils.network.mobile;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import co.selrania.android.utils.network.mobile.forced.ForcedNetwork;
import co.selrania.android.utils.network.mobile.forced.ForcedNetworkV23;

public class MobileConnectivityUtils23 {

    @TargetApi(Build.VERSION_CODES.M)
    public static ForcedNetworkV23 forceMobileConnectionForAddress(@NonNull final Context context, final ForcedNetwork.NetworkEnforcedCallback callback) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkRequest requestMobile = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        final ConnectivityManager.NetworkCallback  networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // The caller is notified before the process is bound, so code reacting to true
                // runs before traffic moves to this network. A null callback still leaves the
                // binding in place.
                if (callback != null) {
                    callback.onNetworkChangedAttemptDone(true);
                }
                connectivityManager.bindProcessToNetwork(network);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                if (callback != null) {
                    callback.onNetworkChangedAttemptDone(false);
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);

            }
        };
        // This request has no timeout and stays active until it is unregistered with this
        // callback. onAvailable or onLost can fire again each time a cellular network appears or
        // goes away.
        connectivityManager.requestNetwork(requestMobile, networkCallback);

        return new ForcedNetworkV23(networkCallback);
    }
}
