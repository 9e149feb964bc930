/*
 * Base class for push-notification managers backed by Amazon SNS. It keeps the push token, the
 * platform endpoint ARN, user extra fields and a local record of topic subscriptions in one
 * private SharedPreferences file, and leaves the actual SNS calls to subclasses. Token changes and
 * extra-field changes both end in refreshToken, which runs the abstract refreshTokenInternal on a
 * new background thread. Subscriptions are stored as one DASH-joined string of subscription ARNs,
 * plus one key per ARN holding its topic ARN. addSubscription, deleteStoredSubscription and
 * listSubscriptions all keep that pair in step.
 */
package co.selrania.android.mssns.clients;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import co.selrania.android.mssns.AmazonSnsManager;
import co.selrania.android.pnssdk.MSPnsAbstractionLayer;
import co.selrania.android.utils.StringUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

abstract public class IAmazonSnsManager extends MSPnsAbstractionLayer {
    private static final String TAG = "SnsApi";

    /**
     * Separator between subscription ARNs in the stored list, for example "arnA;-------;arnB".
     */
    public static final String DASH = ";-------;";

    /**
     * Holds the joined ARN list. PREF_SUB_TOPIC_PREFIX plus a subscription ARN forms the key for
     * that subscription's topic ARN.
     */
    private static final String PREF_SUBSCRIPTIONS = "Sns.SubscriptionArns";
    private static final String PREF_SUB_TOPIC_PREFIX = "Sns.Sub.Topic.";
    protected static final String PREF_EXTRA_FIELDS = "Sns.Platform.Userdata";

    protected static final String KEY_PUSH_TOKEN = "Gms.Token";
    protected static final String KEY_PLATFORM_ARN = "Platform.ARN";

    /**
     * Set to true when the extra fields change. Nothing in this class resets it.
     */
    protected boolean mForceRefresh = false;

    protected String mAppId;
    protected HashMap<String,String> mExtraFields;
    private String mSenderId;

    private Regions mRegions;
    private String mIdentityPoolId;


    private Context mContext;

    public IAmazonSnsManager(@Nullable HashMap<String, String> extraFields, @NonNull String appId, @NonNull Regions regions, @NonNull String identityPoolId, @NonNull String senderId, @NonNull Context context){
        mExtraFields = extraFields;
        mAppId = appId;
        mRegions = regions;
        mIdentityPoolId = identityPoolId;
        mSenderId = senderId;
        // The application context is kept rather than the caller's context, so preference access
        // is not tied to a short-lived component.
        mContext = context.getApplicationContext();

        // When no fields are passed, the last saved JSON is restored. Gson returns null when
        // nothing was saved, so mExtraFields can still be null.
        if(mExtraFields == null || mExtraFields.isEmpty())
            mExtraFields = new Gson().fromJson(loadPref(PREF_EXTRA_FIELDS), HashMap.class);

    }

    @Override
    public String getSenderId() {
        return mSenderId;
    }

    @Override
    public void onTokenChanged(String token) {
        super.onTokenChanged(token);
        // The token is stored before the refresh starts, so the saved value is current when
        // refreshTokenInternal runs.
        storePref(KEY_PUSH_TOKEN, token);
        refreshToken(null);
    }

    @Override
    public String getToken(@Nullable Context context) {
        // The context argument is ignored. The result is the stored token, which is null until
        // onTokenChanged has run.
        return loadPref(KEY_PUSH_TOKEN);
    }

    @WorkerThread
    public boolean unsubscribeAll() {
        List<AmazonSnsManager.Subscription> subscriptionList = listSubscriptions();

        boolean success = true;
        for (AmazonSnsManager.Subscription sub : subscriptionList) {
            // The && short-circuits on the first false: later subscriptions are not attempted and
            // the result stays false. An empty list returns true.
            success = success && unsubscribeSingle(sub.getSubscriptionArn());
        }
        return success;
    }

    public abstract boolean unsubscribeSingle(@NonNull String subscriptionArn);

    public void updateExtraFields(@Nullable HashMap<String, String> extraFields) {
        String extraFieldsJSON = extraFields!=null ? new Gson().toJson(extraFields) : null;
        String oldValue = loadPref(PREF_EXTRA_FIELDS);

        // A null map compares as null against the stored JSON. Clearing fields when none are
        // stored therefore does nothing.
        if (TextUtils.equals(extraFieldsJSON, oldValue)){
            return;
        } else {
            mExtraFields = extraFields;
            // A null JSON value removes the stored key, so clearing the fields is persisted too.
            storePref(PREF_EXTRA_FIELDS, extraFieldsJSON);
            mForceRefresh = true;
            refreshToken(null);
        }
    }

    @Override
    public void refreshToken(@Nullable Context context) {
        // Each call starts a new thread, so overlapping calls can run refreshTokenInternal at the
        // same time.
        new Thread(() -> refreshTokenInternal()).start();
    }

    @WorkerThread
    protected abstract void refreshTokenInternal();

    @NonNull
    public AmazonSNSClient buildSnsClient() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                mContext,
                mIdentityPoolId,  // Identity Pool ID
                mRegions //Region
        );
        // A new client and credentials provider are built on every call. The client's region
        // matches the identity pool's region.
        AmazonSNSClient client = new AmazonSNSClient(credentialsProvider);
        client.setRegion(Region.getRegion(mRegions));

        return client;
    }

    protected void storePref(@NonNull String key, @Nullable String value) {
        // apply() writes asynchronously. A null value removes the key.
        getSharedPreferences().edit().putString(key, value).apply();
    }
    @Nullable
    protected String loadPref(@NonNull String key){
        if(mContext == null)
            return null;
        return getSharedPreferences().getString(key, null);
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getPlatformEndpointArn() {
        return loadPref(KEY_PLATFORM_ARN);
    }

    public void setAppId(@NonNull String appId){
        mAppId = appId;
    }

    @WorkerThread
    public abstract boolean deletePlatformEndpoint(@Nullable String endpointArn);

    @Nullable
    @WorkerThread
    public abstract String subscribe(@NonNull String topicArn);

    @Nullable
    @WorkerThread
    public abstract String subscribePlatform(@NonNull String endpointArn, @NonNull String topicArn);


    protected void addSubscription(@NonNull String subscriptionArn, @NonNull String topicArn) {
        SharedPreferences pref = getSharedPreferences();

        String prefSubscriptions = pref.getString(PREF_SUBSCRIPTIONS, "");
        // The separator is added only when the list is non-empty. An empty list plus B gives "B",
        // and "A" plus B gives "A;-------;B". Duplicates are not checked, so adding the same ARN
        // twice stores it twice.
        prefSubscriptions += (!prefSubscriptions.endsWith(DASH) && prefSubscriptions.length() > 0 ? DASH : "") + subscriptionArn;

        pref.edit()
                .putString(PREF_SUBSCRIPTIONS, prefSubscriptions)
                .putString(PREF_SUB_TOPIC_PREFIX + subscriptionArn, topicArn)
                .apply();
    }

    protected void deleteAllStoredSubscriptions() {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        // The list is read before the batched edit is applied, so every per-topic key is found
        // before the joined list itself is removed.
        for (AmazonSnsManager.Subscription sub : listSubscriptions()) {
            edit.remove(PREF_SUB_TOPIC_PREFIX + sub.getSubscriptionArn());
        }
        edit.remove(PREF_SUBSCRIPTIONS)
                .apply();
    }

    protected void deleteStoredSubscription(@NonNull String subscriptionArn) {
        SharedPreferences pref = getSharedPreferences();

        String [] prefSubscriptions = pref.getString(PREF_SUBSCRIPTIONS, "").split(DASH);

        List<String> list = new ArrayList<String>(Arrays.asList(prefSubscriptions));
        // removeAll drops every copy of the ARN, including duplicates left by addSubscription. The
        // remaining entries are rejoined with DASH.
        list.removeAll(Collections.singletonList(subscriptionArn));

        pref.edit()
                .putString(PREF_SUBSCRIPTIONS, StringUtils.implode(list, DASH,null, null))
                .remove(PREF_SUB_TOPIC_PREFIX + subscriptionArn)
                .apply();
    }

    public List<AmazonSnsManager.Subscription> listSubscriptions() {
        SharedPreferences pref = getSharedPreferences();

        String [] prefSubscriptions = pref.getString(PREF_SUBSCRIPTIONS, "").split(DASH);

        List<AmazonSnsManager.Subscription> subscriptionList = new ArrayList<>(prefSubscriptions.length);
        for (String sub : prefSubscriptions) {
            // Splitting an empty stored string yields one empty element, which is skipped here.
            if(sub == null || sub.length()==0) continue;
            // A subscription whose topic key is missing is still listed, with an empty topic ARN.
            String topicArn = pref.getString(PREF_SUB_TOPIC_PREFIX + sub, "");
            if(topicArn == null) continue;

            subscriptionList.add(new AmazonSnsManager.Subscription(sub, topicArn));
        }
        return subscriptionList;
    }
}
