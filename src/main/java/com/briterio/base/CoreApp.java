/*
 * Application base that, at process start, sets up mobile services, picks and stores the app
 * language, enables modules, wires SNS push notifications and translation updates, and then
 * broadcasts lifecycle actions that only this package receives. Module features are found by
 * reflection from a module id plus an interface name. They are cached in one map that widget
 * lookup and push registration share. Incoming push payloads are split into fields and passed to
 * the notification manager. Subclasses supply the home activity, SNS identifiers and keys, and may
 * override the no-op routing, refresh, module and interceptor hooks.
 */
package com.briterio.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import co.selrania.android.application.core.Application;
import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.pushes.MSPushes;
import co.selrania.android.mssns.AmazonSnsManager;
import co.selrania.android.mssns.clients.IAmazonSnsManager;
import co.selrania.android.pnssdk.PnsListener;
import co.selrania.android.pnssdk.PnsMessage;
import co.selrania.android.pnssdk.msfcm.PnsMessagingService;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.amazonaws.regions.Regions;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.UriBuilder;
import com.briterio.base.view.CoreActivity;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.ItemLink;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.toa.TranslationsOverAirService;

import dev.b3nedikt.restring.Restring;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;

public abstract class CoreApp extends Application implements PnsListener {
    /**
     * The fully qualified class name, used as the action of local menu broadcasts and matched by
     * INTENT_FILTER in subscribe.
     */
    public static final String ACTION = CoreApp.class.getName();
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    /**
     * Action strings for package-scoped lifecycle broadcasts sent from onCreate and the UI
     * lifecycle callbacks below.
     */
    public static final String ACTION_LAUNCH = "com.briterio.core.launch";
    public static final String ACTION_UILAUNCH = "com.briterio.core.launch.ui";
    public static final String ACTION_UI_ENTER_FOREGROUND = "com.briterio.core.launch.ui.foreground";
    public static final String ACTION_UI_ENTER_BACKGROUND = "com.briterio.core.launch.ui.background";

    /**
     * Set by announceMenuitemChange; null until it is first called.
     */
    private String mCurrentModule;

    /**
     * Key in the private "app" preferences that holds the chosen language code; getCurrentLocale
     * reads it.
     */
    public static final String PREF_USER_LOCALE = "App.User.Locale";

    /**
     * Cache keyed by the full class name that getModuleFeature builds, holding one instance per
     * feature class.
     */
    private HashMap<String, Object> mModuleFeatures;

    private AppNotificationManager mAppNotificationManager;
    private IAmazonSnsManager mAmazonSnsManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters here: Modules.initialize must run before initWidgets, which iterates
        // ENABLED_MODULES. The feature cache must exist before initPNS and initWidgets, because
        // both resolve features through getModuleFeature.
        initializeMobileServices(this);
        updateCurrentLocale();
        Modules.initialize();

        mModuleFeatures = new HashMap<>();
        mAppNotificationManager = new AppNotificationManager(this);
        initPNS();
        initializeTranslationOverAir(this);
        // Widget factories get a context wrapped by Restring, so string lookups through it go
        // through Restring.
        initWidgets(Restring.wrapContext(this));

        Intent iLaunch = new Intent(ACTION_LAUNCH);
        // Setting the package limits delivery of the launch broadcast to receivers inside this
        // app.
        iLaunch.setPackage(getPackageName());
        sendBroadcast(iLaunch);
    }

    @Override
    protected void onCreateWithUi() {
        super.onCreateWithUi();

        // Sent once the UI part of the application starts, after the plain launch broadcast from
        // onCreate.
        Intent iLaunch = new Intent(ACTION_UILAUNCH);
        iLaunch.setPackage(getPackageName());
        sendBroadcast(iLaunch);
    }

    @Override
    protected void onAppEnterForeground() {
        super.onAppEnterForeground();

        // Foreground and background transitions are re-announced as package-scoped broadcasts.
        Intent iLaunch = new Intent(ACTION_UI_ENTER_FOREGROUND);
        iLaunch.setPackage(getPackageName());
        sendBroadcast(iLaunch);
    }

    @Override
    protected void onAppLeaveForeground() {
        super.onAppLeaveForeground();

        Intent iLaunch = new Intent(ACTION_UI_ENTER_BACKGROUND);
        iLaunch.setPackage(getPackageName());
        sendBroadcast(iLaunch);
    }

    /**
     * Figure out what locale the current app should use if any and store it in the preferences.
     */
    private void updateCurrentLocale() {
        // All supported locals
        String sSupportedLocales = getApplicationContext().getString(R.string.supportedLocales);
        // The list is split on exactly ", ", so "en, nl, he" gives [en, nl, he]. An empty string
        // gives an empty list, and then no language is chosen.
        List<String> itSupportedCodes = Arrays.asList((sSupportedLocales.length() > 0) ? sSupportedLocales.split(", ") : new String[]{});

        // Try to initialize with the user's primary locale
        Locale locDeviceLocale = null;

        // On API 24 and up, the whole device locale list is walked in preference order and the
        // first supported language wins; for example [fr-FR, nl-BE] with supported [en, nl] picks
        // nl-BE. Older versions check only the primary locale.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList currentLocales = Resources.getSystem().getConfiguration().getLocales();
            for (int i = 0; i < currentLocales.size(); i++) {
                Locale userLocal = currentLocales.get(i);
                String sCode = getISO639code(userLocal);
                if (itSupportedCodes.contains(sCode)) {
                    locDeviceLocale = userLocal;
                    break;
                }
            }
        } else {
            locDeviceLocale = Resources.getSystem().getConfiguration().locale;
            String sCode = getISO639code(locDeviceLocale);
            if (!itSupportedCodes.contains(sCode)) locDeviceLocale = null;
        }

        // If no device language is supported, the first listed code is used.
        if (locDeviceLocale == null && itSupportedCodes.size() > 0) {
            // Fallback to the app default language
            locDeviceLocale = Locale.forLanguageTag(itSupportedCodes.get(0));
        }


        SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
        String userSetting = prefs.getString(PREF_USER_LOCALE, null);

        if (locDeviceLocale != null) {
            // Work is done only when the language changes; for example, with "en" stored and "nl"
            // chosen, it stores "nl", reselects the database for the current edition and forces a
            // refresh.
            if (!Objects.equals(userSetting, locDeviceLocale.getLanguage())) {
                prefs.edit().putString(PREF_USER_LOCALE, locDeviceLocale.getLanguage()).apply();
                Edition edition = DataProviders.from(this).get(EditionDataProvider.class).getEdition();
                if(edition != null) {
                    // getCurrentLocale already sees the new value, because apply updates the
                    // in-memory preferences at once.
                    DatabaseStorage.select(edition, getCurrentLocale());
                }
                refresh(true);
            }
        } else {
            // With nothing supported, the key is removed, so getCurrentLocale falls back to the
            // default JVM locale's language.
            prefs.edit().remove(PREF_USER_LOCALE).apply();
        }
    }

    /**
     * Returns the lower-cased language and maps the legacy Hebrew code "iw" to "he", so it matches
     * a "he" entry in the supported list.
     */
    private String getISO639code(Locale locale) {
        String sCode = locale.getLanguage().toLowerCase();
        // Make sure Hebrew is properly save
        if (sCode.equals("iw")) sCode = "he";
        return sCode;
    }

    /**
     * Base answer is false, so the CrowdConnected branch in registerPns runs only when a subclass
     * overrides this.
     */
    public boolean hasModule(@NonNull String id) {
        return false;
    }

    public String getCurrentLocale() {
        // Returns the stored language, or the default locale's language when none is stored.
        return getSharedPreferences("app", MODE_PRIVATE).getString(PREF_USER_LOCALE, Locale.getDefault().getLanguage());
    }

    @Override
    public void onTokenChanged(@Nullable String newToken) {
    }

    @NonNull
    public static CoreApp from(@NonNull Context context) {
        // Throws ClassCastException if the application object is not a CoreApp.
        return (CoreApp) context.getApplicationContext();
    }

    @NonNull
    public AppNotificationManager getNotificationManager() {
        return mAppNotificationManager;
    }

    private void initializeTranslationOverAir(@NonNull Context ctx) {
        TranslationsOverAirService.init(ctx);
    }

    public void initPNS() {
        // The SNS manager uses the subclass identifiers and the EU_WEST_1 region. Registering this
        // as listener routes messages to onMessageReceived. registerPns then runs with the manager
        // in place.
        mAmazonSnsManager = new AmazonSnsManager.Builder()
                .withContext(this)
                .forAppId(getSnsApp())
                .forIdentityPoolId(getSnsIdentityPoolID())
                .forSenderId(getSnsSenderId())
                .forRegion(Regions.EU_WEST_1)
                .build();

        mAmazonSnsManager.addPnsMessageListener(this);

        MSPushes.registerAppMessagingService(new PnsMessagingService());

        registerPns();
    }

    /**
     * Runs on a new thread so the subscription calls stay off the caller's thread; subclasses may
     * override it.
     */
    protected void registerPns() {

        // register on the edition topic
        new Thread(new Runnable() {
            @Override
            public void run() {
                Edition edition = DataProviders.from(CoreApp.this).get(EditionDataProvider.class).getEdition();
                // The topic is the edition's SNS topic ARN aligned by
                // AppNotificationManager.alignTopicForHost, or null when there is no edition or no
                // topic.
                String currentTopic = (edition != null && edition.sns_topic_arn != null) ? AppNotificationManager.alignTopicForHost(edition.sns_topic_arn) : null;

                boolean bFoundApp = false;
                // Every subscription not on the current topic is removed, and all of them are
                // removed when the topic is null. For example, subscriptions [A, B] with current
                // topic B unsubscribe A, set bFoundApp, and skip a new subscribe.
                for (AmazonSnsManager.Subscription sub : mAmazonSnsManager.listSubscriptions()) {
                    bFoundApp = bFoundApp || TextUtils.equals(sub.getTopicArn(), currentTopic);
                    if (!TextUtils.equals(sub.getTopicArn(), currentTopic)) {
                        mAmazonSnsManager.unsubscribeSingle(sub.getSubscriptionArn());
                    }
                }

                // Register to the current topic if no registrations existed
                if (!bFoundApp && (currentTopic != null)) {
                    mAmazonSnsManager.subscribe(currentTopic);
                }

                // CrowdConnected register the new endpoint is any.
                if (hasModule(Modules.CROWDCONNECTED)) {
                    // Register an endpoint with CrowdConected
                    Map<String, Object> data = new HashMap<>();
                    // The endpoint ARN is added only when it is non-null; the module still
                    // receives the map when it is empty.
                    String endpoint = mAmazonSnsManager.getPlatformEndpointArn();
                    if (endpoint != null) data.put("snsEndpoint", endpoint);
                    // IModule resolves to the class "com.briterio.crowdconnected.Module".
                    IModule CCModule = getModuleFeature(Modules.CROWDCONNECTED, IModule.class);
                    if (CCModule != null) {
                        CCModule.handleData(CoreApp.this, "snsEndpoint", data);
                    }
                }
            }
        }).start();
    }

    @NonNull
    public IAmazonSnsManager getAmazonSnsManager() {
        return mAmazonSnsManager;
    }

    @Override
    public void onMessageReceived(PnsMessage message) {
        try {
            // The artist sync is triggered before the payload is read, even if showing the
            // notification later fails.
            DataProviders.from(this).get(ArtistDataProvider.class).sync();

            Map<String, String> data = message.getMap();

            String id = data.get("id");
            if (id == null) {
                // A missing id becomes the literal text "(null)" rather than null.
                id = "(null)";
            }

            String title = data.get("title");

            String body = data.get("body");
            // The body falls back from "body" to "message" to "default", skipping empty values.
            if (TextUtils.isEmpty(body)) {
                body = data.get("message");
                if (TextUtils.isEmpty(body)) {
                    body = data.get("default");
                }
            }

            ItemLink link = null;
            String sLink = data.get("link");
            // If "link" is present, it is parsed as ItemLink JSON. Otherwise sLink takes the raw
            // "context" value and link stays null.
            if (sLink == null) {
                sLink = data.get("context");
            } else {
                link = Api.getGson().fromJson(sLink, ItemLink.class);
            }

            String attachment = data.get("attachment");

            String source = data.get("source");

            mAppNotificationManager.showPushNotification(id, title, body, sLink, link, attachment, source);

        } catch (Exception e) {
            // Any failure, including a malformed link JSON, is logged and no notification is
            // shown.
            ServiceProvider.get(LoggingService.class).log(this, e);
        }
    }

    @Nullable
    public View getWidget(@NonNull Context context, @NonNull String widgetModuleId, @Nullable String name, @Nullable ViewGroup parent, @Nullable Bundle extras) {
        // WidgetFactory has no leading "I", so the class looked up is
        // "<widgetModuleId>.WidgetFactory".
        WidgetFactory factory = getModuleFeature(widgetModuleId, WidgetFactory.class);
        return (factory != null) ? factory.build(context, name, parent, extras) : null;
    }

    public void initWidgets(@NonNull Context context) {
        // Only enabled modules are initialised, so the modules disabled on non-GMS hosts never get
        // init.
        for (String moduleId : Modules.ENABLED_MODULES) {
            WidgetFactory factory = getModuleFeature(moduleId, WidgetFactory.class);
            if (factory != null) {
                factory.init(context);
            }
        }
    }

    @Nullable
    public <T> T getModuleFeature(@NonNull String moduleResKey, @NonNull final Class<T> feature) {
        // Build the class name
        String simpleName = feature.getSimpleName();
        // A leading "I" is stripped from the feature name, e.g. module
        // "com.briterio.crowdconnected" and IModule resolve to
        // "com.briterio.crowdconnected.Module".
        if (simpleName.startsWith("I")) simpleName = simpleName.substring(1);
        // The module id is used as a package name, for example "com.briterio.feed" with
        // WidgetFactory gives "com.briterio.feed.WidgetFactory".
        String fullClassName = moduleResKey + "." + simpleName;

        // Try to find the class in the cache
        if (mModuleFeatures.containsKey(fullClassName)) {
            try {
                // On a cache hit, the stored instance is returned without reflection.
                return (T) mModuleFeatures.get(fullClassName);
            } catch (ClassCastException e) {
                mModuleFeatures.remove(fullClassName);
            }
        }

        // Try to create the class
        try {
            // Reflection needs an accessible no-argument constructor. Every failure returns null
            // and caches nothing, so the next call tries again.
            Class<?> clsToInstantiate = Class.forName(fullClassName);
            mModuleFeatures.put(fullClassName, clsToInstantiate.newInstance());
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (ClassCastException e) {
            return null;
        }

        return (T) mModuleFeatures.get(fullClassName);
    }

    /**
     * Subclasses must supply the home activity and the Beatswitch, SNS, Facebook and
     * CrowdConnected settings below.
     */
    public abstract Class<? extends CoreActivity> getHomeActivityClass();

    @NonNull
    public String[] getDataConnectors() {
        // Defaults are empty lists of connectors and identity providers.
        return new String[]{};
    }

    @NonNull
    public String[] getIdentityProviders() {
        return new String[]{};
    }

    public abstract boolean isBeatswitchApp();

    public abstract String getBeatswitchEventId();

    public abstract String getBeatswitchAccesToken();

    @NonNull
    public String getUrlScheme() {
        return getString(R.string.urlScheme);
    }

    /**
     * Helper method to build Uri's compliant with the app scheme.
     */
    @NonNull
    public UriBuilder getUriBuilder() {
        return new UriBuilder(getUrlScheme().replace("://", ""));
    }

    /**
     * No-op in the base; updateCurrentLocale calls it with true after a language change.
     */
    public void refresh(boolean bForced) {

    }

    public boolean open(@NonNull Context context, @NonNull Uri uri) {
        // Delegates with no options. The base overload returns false, meaning the Uri was not
        // handled.
        return open(context, uri, null);
    }

    public boolean open(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options) {
        return false;
    }

    @Nullable
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri) {
        return getIntent(context, uri, null);
    }

    @Nullable
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options) {
        // Base routing builds no Intent; subclasses override this.
        return null;
    }

    public void announceMenuitemChange(@Nullable String moduleId) {
        // The module is stored before the broadcast, so receivers can read it through
        // getCurrentMenuitem.
        mCurrentModule = moduleId;
        broadcastMenuUpdate();
    }

    public void broadcastMenuUpdate() {
        // Local broadcast with ACTION, which receivers registered through subscribe get.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION));
    }

    @Nullable
    public String getCurrentMenuitem() {
        return mCurrentModule;
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        // Must be given the same receiver instance passed to subscribe.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed after the base context is attached.
        MultiDex.install(this);
    }

    private void initializeMobileServices(@NonNull Context context) {
        MSCore.init(context);
    }

    @NonNull
    public OkHttpClient.Builder addInterceptors(@NonNull OkHttpClient.Builder builder) {
        // Returns the builder unchanged; subclasses add interceptors here.
        return builder;
    }

    public abstract String getSnsApp();

    public abstract String getSnsIdentityPoolID();

    public abstract String getSnsSenderId();

    @NonNull
    public abstract String getFacebookAppId();

    @NonNull
    public abstract String getCrowdConnectedApiKey();

    public String getApiUrl() {
        // Defaults to an empty URL unless a subclass overrides it.
        return "";
    }
}
