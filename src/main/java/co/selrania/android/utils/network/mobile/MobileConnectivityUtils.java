/*
 * Queries and steers mobile data. Connection, availability and roaming checks read
 * ConnectivityManager, TelephonyManager and system settings, and setMobileDataEnabled toggles data
 * through a non-public ConnectivityManager method before Lollipop. forceMobileConnectionForAddress
 * routes traffic over mobile: on Marshmallow and later it hands the work to
 * MobileConnectivityUtils23, and on earlier releases it runs the blocking
 * forceNetworkConnectionForNetworkType in an AsyncTask and reports the outcome through the
 * NetworkEnforcedCallback. Messages from the forcing path go to the LoggingService obtained from
 * ServiceProvider.
 */
package co.selrania.android.utils.network.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StringUtils;
import co.selrania.android.utils.network.ConnectivityUtils;
import co.selrania.android.utils.network.mobile.forced.ForcedNetwork;
import co.selrania.android.utils.network.mobile.forced.ForcedNetworkV15;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MobileConnectivityUtils {

    /**
     * Checks if the device is using a mobile connection.
     * @param context required by the ConnectivityManager to check the connection status.
     * @return true if the user is using a mobile connection, false otherwise.
     */
    public static boolean hasMobileConnection(@NonNull Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            final NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Returns a ForcedNetwork at once, before the attempt finishes, and the outcome arrives later
     * through the callback if one is given. Before Marshmallow the returned ForcedNetworkV15 is
     * built from the address, and networkType chooses the network whose state is checked first.
     */
    @RequiresPermission(Manifest.permission.CHANGE_NETWORK_STATE)
    public static ForcedNetwork forceMobileConnectionForAddress(@NonNull final Context context, @NonNull final String address,
                                                                final int networkType, @Nullable final ForcedNetwork.NetworkEnforcedCallback callback)
            throws SecurityException{

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return MobileConnectivityUtils23.forceMobileConnectionForAddress(context, callback);
        } else {
            final ForcedNetworkV15 result = new ForcedNetworkV15(address);
            (new AsyncTask<Object, Object, Object>() {
                @Override
                protected Boolean doInBackground(Object[] objs) {
                    return forceNetworkConnectionForNetworkType(context, address, networkType);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    // Without a callback the attempt still runs, but no one is told the result.
                    if (callback == null) {
                        return;
                    }

                    // The Boolean from doInBackground arrives here as an Object, and anything that
                    // is not a Boolean is reported as a failed attempt.
                    if (o instanceof Boolean) {
                        callback.onNetworkChangedAttemptDone((boolean) o);
                    } else {
                        callback.onNetworkChangedAttemptDone(false);
                    }
                }
            }).execute();

            return result;
        }
    }

    /**
     * Checks if the telephone mobile network is available.
     * @param context required by the ConnectivityManager to check the connection status.
     * @return true if the telephone is available to connect, false otherwise.
     */
    public static boolean isMobileAvailable(@NonNull Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm.getNetworkOperator() == null) || (!tm.getNetworkOperator().equals(""));
    }

    /**
     * Checks if the user is roaming.
     * @param context required by the ConnectivityManager to check the connection status.
     * @return true if the user is currently roaming, false otherwise.
     */
    public static boolean isRoaming(@NonNull Context context) {
        final NetworkInfo activeNetwork = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network the device is reported as not roaming.
        if (activeNetwork == null) {
            return false;
        }
        return activeNetwork.isRoaming();
    }

    /**
     * Checks if data roaming is enabled in the device.
     * @param context required to access system preferences.
     * @return true if data roaming is enabled, false otherwise.
     */
    public static boolean isRoamingEnabled(@NonNull Context context) {

        try {
            // In both branches only a stored value of 1 counts as enabled, and a missing setting
            // is caught below and answered with false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // starting from API 17 data roaming setting moved to Settings.Global
                return isRoamingEnabledJellyBeanMr1(context);
            } else {
                return Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.DATA_ROAMING) == 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isRoamingEnabledJellyBeanMr1(@NonNull Context context)
            throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DATA_ROAMING) == 1;
    }

    /**
     * Attempts to enable or disable the mobile data, if prior Lollipop.
     * @param context required by the ConnectivityManager to disable the mobile data.
     * @param enabled flag to indicate if mobile data needs to be enabled or disabled.
     * @return true if mobile data was correctly changed, false otherwise.
     */
    public static boolean setMobileDataEnabled(@NonNull Context context, boolean enabled) {
        // From Lollipop on, no change is attempted and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return false;

        final ConnectivityManager dataManager;
        try {
            dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The method is found by name with a single boolean parameter and made accessible
            // because it is not public. A missing method, refused access, or an exception thrown
            // inside it (wrapped in InvocationTargetException) each give false.
            Method dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            dataMtd.setAccessible(true);
            dataMtd.invoke(dataManager, enabled);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Makes a blocking attempt to route traffic for the host in address over the mobile
     * high-priority network. It returns true when the network is already usable or the route was
     * granted, and false when any step fails, so call it off the main thread as the AsyncTask
     * above does.
     */
    public static boolean forceNetworkConnectionForNetworkType(@NonNull Context context, @NonNull String address, int networkType) {

        final LoggingService loggingService = ServiceProvider.get(LoggingService.class);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            loggingService.log(1, "ConnectivityManager is null, cannot try to force a mobile connection");
            return false;
        }

        //check whether currently we have connection to the requested network type
        if (connectivityManager.getNetworkInfo(networkType) != null) {
            State mobile = connectivityManager.getNetworkInfo(networkType).getState();
            loggingService.log(Log.VERBOSE, "TYPE_MOBILE_HIPRI network state: " + mobile);

            // compareTo on the enum is 0 only for the same constant, so this branch runs for every
            // state except CONNECTED and CONNECTING.
            if (mobile.compareTo(State.CONNECTED) != 0 && mobile.compareTo(State.CONNECTING) != 0) {
                // For APN type TYPE_MOBILE_HIPRI, we must program IP routing
                int result = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                loggingService.log(Log.VERBOSE, "startUsingNetworkFeature for enableHIPRI result: " + result);

                // A result of -1 means the feature request failed, and 0 is taken to mean the
                // network is already active, so no route is requested. Any other value goes on to
                // route setup.
                if (-1 == result) {
                    loggingService.log(Log.VERBOSE, "Wrong result of startUsingNetworkFeature, maybe problems");
                    return false;
                }

                if (result == 0) {
                    loggingService.log(Log.VERBOSE, "No need to perform additional network settings");
                    return true;    //no need to do all next steps
                }

                int hostAddress;
                String destinationAddress = StringUtils.extractAddressFromUrl(address);
                loggingService.log(Log.VERBOSE, "Source address: " + address);
                loggingService.log(Log.VERBOSE, "Destination host address to route: " + destinationAddress);

                // If no address can be extracted from the URL, the raw address is resolved
                // instead. lookupHost gives the host as an int for requestRouteToHost, and -1
                // means it could not be resolved.
                if (TextUtils.isEmpty(destinationAddress)) {
                    hostAddress = ConnectivityUtils.lookupHost(address);
                } else {
                    hostAddress = ConnectivityUtils.lookupHost(destinationAddress);
                }

                if (-1 == hostAddress) {
                    loggingService.log(1, "Wrong host address transformation, result was -1");
                    return false;
                }

                //wait some time needed to connection manager for waking up
                try {
                    // Polls the HIPRI network up to 10 times, 1 second apart, so the wait is at
                    // most about 10 seconds. It stops early once the network is connected or if no
                    // HIPRI network is reported, and an interrupt ends the wait without aborting.
                    for (int counter = 0; counter < 10; counter++) {
                        NetworkInfo hipriInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
                        if (hipriInfo == null || hipriInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                            break;
                        }
                        Thread.sleep(1000L);
                    }
                } catch (InterruptedException e) {
                    //Nothing to do, just catch
                }

                // The route is requested even when the wait ended without a connection, and its
                // result is returned as is.
                boolean resultBool = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
                loggingService.log(Log.VERBOSE, "requestRouteToHost result: " + resultBool);
                if (!resultBool) {
                    loggingService.log(1, "Wrong requestRouteToHost result: expected true, but was false");
                }

                return resultBool;
            } else {
                //Already connected or connecting
                return true;
            }
        } else {
            return false;
        }
    }
}
