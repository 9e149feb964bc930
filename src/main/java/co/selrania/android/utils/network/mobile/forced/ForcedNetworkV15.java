/*
 * Resets a forced mobile route by handing the stored address and the given network type to
 * MobileConnectivityUtils.forceMobileConnectionForAddress.
 */
package co.selrania.android.utils.network.mobile.forced;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import co.selrania.android.utils.network.mobile.MobileConnectivityUtils;

public class ForcedNetworkV15 extends ForcedNetwork {
    @NonNull
    private String address;

    public ForcedNetworkV15(@NonNull String address) {
        this.address = address;
    }

    @Override
    @RequiresPermission(Manifest.permission.CHANGE_NETWORK_STATE)
    public void reset(@NonNull Context context, @NonNull int networkType) {
        // The callback ignores its bound result, so reset gives callers no sign of whether the
        // attempt succeeded.
        MobileConnectivityUtils.forceMobileConnectionForAddress(context, address, networkType, new NetworkEnforcedCallback() {
            @Override
            public void onNetworkChangedAttemptDone(boolean isBound) {

            }
        });
    }

}
