/*
 * Builds a device description that Gson serializes with hyphenated keys. Its advertising id comes
 * either from the Play services advertising id or from a random UUID kept in private preferences.
 * external_id is then cut from that id.
 */
package com.briterio.facebookconnect.model.model.beatswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class BeatswitchFanObject {
    @SerializedName("device-type")
    public String deviceType = "android";

    @SerializedName("provider")
    public String provider = "briterio";

    @SerializedName("external-id")
    public String external_id = "";

    @SerializedName("advertising-id")
    public String advertisingId;

    /**
     * getAdvertisingIdInfo blocks while it queries Play services, hence the worker-thread
     * requirement.
     */
    @WorkerThread
    public BeatswitchFanObject(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("beatswitch", Context.MODE_PRIVATE);
        // Only the fallback UUID is stored, so while none is saved the advertising id is fetched
        // again on every construction.
        if (TextUtils.isEmpty(prefs.getString("uuid", null))) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = adInfo.getId();
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to a random id that is kept for later use
                advertisingId = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", advertisingId).apply();
            }

        } else {
            advertisingId = prefs.getString("uuid", null);
        }

        // The external id is the first segment of the advertising id
        if (!TextUtils.isEmpty(advertisingId) && advertisingId.contains("-")) {
            // For example, an id of ab12-cd34 yields external_id ab12; an id without a hyphen
            // leaves it as the empty string.
            String[] aid = advertisingId.split("-");
            external_id = aid[0];
        }
    }

}
