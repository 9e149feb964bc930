// Stand-in for Huawei HMS Push Kit instance id (com.huawei.hms:push, package aaid), which no registry serves:
// the device's anonymous id (AAID) and the push tokens applied for per app id and scope, kept in the app's
// preferences the way the HMS Core app keeps them for the device.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.agconnect.config.AGConnectServicesConfig;

import java.security.SecureRandom;
import java.util.UUID;

public class HmsInstanceId {
    private static final String PREFS = "com.huawei.hms.aaid";
    private static final String KEY_AAID = "aaid";
    private static final String DEFAULT_SCOPE = "HCM";

    private final Context context;
    private final SharedPreferences prefs;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** the anonymous application id, made once */
    public synchronized String getId() {
        String id = prefs.getString(KEY_AAID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_AAID, id).apply();
        }
        return id;
    }

    /** token for the app id of agconnect-services.json (the package name when there is none) */
    public String getToken() {
        String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
        return getToken(appId != null ? appId : context.getPackageName(), DEFAULT_SCOPE);
    }

    /**
     * The token is made locally by joining the AAID without dashes and 32 random bytes as hex. HMS
     * instead obtains the token from the push server through HMS Core and throws ApiException when
     * that fails.
     */
    public synchronized String getToken(String appId, String scope) {
        String key = tokenKey(appId, scope);
        String token = prefs.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder(getId().replace("-", ""));
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    public synchronized void deleteToken(String appId, String scope) {
        prefs.edit().remove(tokenKey(appId, scope)).apply();
    }

    private static String tokenKey(String appId, String scope) {
        return "token:" + appId + ":" + scope;
    }
}
