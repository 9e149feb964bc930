/*
 * Holds name-keyed trackers supplied by subclasses, loads each one lazily on first lookup, and
 * pushes shared state to them. getTracker is the path to a tracker: on first access it runs the
 * beforeLoad hook and then load, so setUserId, which looks trackers up through it, also loads
 * every tracker it touches. The stored context is used both to read the active network type and to
 * register the single connectivity receiver.
 */
package co.selrania.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public abstract class CoreAnalyticsEnvironment
{
    @NonNull
    private Context mContext;
    /**
     * Prepended to every non-null user id before hashing; when null, the id is hashed as given.
     */
    @Nullable
    private String mSalt;
    /**
     * Keyed by tracker name; nothing in this class fills it, so subclasses must populate it before
     * getTracker or setUserId runs.
     */
    protected HashMap<String,Tracker> mTrackers;
    @Nullable
    private BroadcastReceiver mNetworkConnectivityChangeReceiver;

    public interface OnNetworkTypeChangeListener
    {
        void onChange(@NonNull @NetworkType String type);
    }

    public @interface NetworkType
    {
        String _3G = "3G";
        String GPRS = "GPRS";
        String EDGE = "EDGE";
        String _4G = "4G";
        String WIFI = "WIFI";
        String NONE = "NONE";
        String UNKNOWN = "UNKNOWN";
    }

    public CoreAnalyticsEnvironment(
            @NonNull Context context,
            @Nullable String salt) {
        mContext = context;
        mSalt = salt;
    }

    @Nullable
    public Tracker getTracker(@NonNull String name)
    {
        Tracker tracker = mTrackers.get(name);
        // Loading happens only while isLoaded reports false, so later lookups return the tracker
        // as is; an unknown name yields null.
        if(null!=tracker && !tracker.isLoaded())
        {
            // The hook runs before load, so a subclass can configure the tracker while it is still
            // unloaded.
            beforeLoad(name, tracker);
            tracker.load();
        }
        return tracker;
    }

    protected void beforeLoad(@NonNull String name, @NonNull Tracker tracker)
    {

    }

    /**
     * null to unregister
     */
    @SuppressWarnings({"deprecation", "WeakerAccess"})
    public void onNetworkTypeChange(@Nullable final OnNetworkTypeChangeListener listener)
    {
        // Unregistering any previous receiver first keeps at most one registered, so calling this
        // again replaces the listener and a null listener only removes it.
        if(null!= mNetworkConnectivityChangeReceiver)
        {
            mContext.unregisterReceiver(mNetworkConnectivityChangeReceiver);
            mNetworkConnectivityChangeReceiver = null;
        }
        if(null!=listener)
        {
            mNetworkConnectivityChangeReceiver = new BroadcastReceiver()
            {
                @Override
                @SuppressWarnings("deprecation")
                public void onReceive(Context context, Intent intent)
                {
                    // Each broadcast re-reads the active network instead of inspecting the intent.
                    listener.onChange(getNetworkConnectivityName());
                }
            };
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mNetworkConnectivityChangeReceiver, intentFilter);
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @NetworkType
    public String getNetworkConnectivityName()
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service or no active network gives NONE; a connected type other than Wi-Fi or mobile
        // falls through to UNKNOWN.
        if(null == cm) return NetworkType.NONE;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(null == info) return NetworkType.NONE;
        if(info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkType.WIFI;
        if(info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            // UMTS, HSDPA, HSUPA and HSPA map to 3G, HSPAP and LTE map to 4G, and any other mobile
            // subtype maps to UNKNOWN.
            int networkType = info.getSubtype();
            switch (networkType)
            {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return NetworkType.EDGE;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NetworkType.GPRS;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NetworkType._3G;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return NetworkType._3G;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return NetworkType._3G;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkType._4G;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return NetworkType._3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType._4G;
                default:
                    return NetworkType.UNKNOWN;
            }
        }
        return NetworkType.UNKNOWN;
    }

    public String getDeviceInfo()
    {
        return Build.BRAND + " " + Build.MODEL;
    }


    /**
     * Hashes the user id with MD5, prefixed with the salt if one is set,
     * and passes the result to every tracker.
     * @param userId to be hashed.
     */
    public void setUserId(@Nullable String userId)
    {
        // A null id skips hashing and reaches every tracker as null; with salt "s", the id "42" is
        // hashed as "s42".
        if(userId != null)
        {
            if(mSalt != null) userId = mSalt + userId;
            userId = md5(userId);
        }
        Tracker tracker;
        for(Map.Entry<String,Tracker> entry : mTrackers.entrySet())
        {
            // Going through getTracker rather than the map value loads any tracker not yet loaded
            // before its id is set.
            tracker = getTracker(entry.getKey());
            if(null!=tracker) tracker.setHashedUserId(userId);
        }
    }


    private final String md5(@NonNull String userId) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(userId.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff" rather than
                // "ffffffff"; single digits are then padded, so 0x0A gives "0a", making 32 hex
                // characters in all.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0,"0");
                hexString.append(h.toString());
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
}
