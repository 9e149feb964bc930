/*
 * Reads the push token from the MSPushes instance ID in both getToken and refreshToken; without a
 * Context neither one queries it.
 */
package co.selrania.android.pnssdk.msfcm;

import android.content.Context;

import co.selrania.android.mobileservices.pushes.MSPushes;

import org.jetbrains.annotations.Nullable;

public class MSPnsAbstractionLayer extends co.selrania.android.pnssdk.MSPnsAbstractionLayer {
    @Override
    public void refreshToken(@Nullable Context context) {
        if (context != null) {
            super.onTokenChanged(MSPushes.getInstanceId(context).getPushToken());
        }
    }

    @Override
    public String getToken(@Nullable Context context) {
        if (context != null) {
            return MSPushes.getInstanceId(context).getPushToken();
        }
        return "";
    }

    @Override
    public String getSenderId() {
        return null;
    }
}
