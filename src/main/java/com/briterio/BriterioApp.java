/*
 * Application entry point that sets up services and modules from the generated build constants and
 * drives background data syncing and deep-link routing. onCreate selects the edition database and
 * analytics before CoreApp.onCreate runs. It then registers crash and logging services in
 * ServiceProvider before identity providers, data connectors and modules are started. Lifecycle
 * callbacks fan out to modules and data connectors, and entering the foreground calls refresh,
 * which syncs the edition on a worker thread and then starts one thread per provider in syncData.
 * AVAILABLE_MODULES decides which modules are created and asked to route a Uri, while
 * EXPLICIT_MODULES decides what hasModule reports.
 */
package com.briterio;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.DefaultLoggingService;
import co.selrania.android.serviceprovider.core.logging.FileLoggingService;
import co.selrania.android.serviceprovider.core.logging.ListLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.firebase.crashlytics.FirebaseCrashlyticsService;
import co.selrania.dexter.Dexter;

import com.briterio.albums.model.provider.AlbumDataProvider;
import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.INavigationManager;
import com.briterio.base.Modules;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalyticsEnvironment;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.ApiMetadataDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.base.view.CoreActivity;
import com.briterio.base.view.CoreFragment;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.dataconnector.DataConnector;
import com.briterio.dataconnector.DataConnectorManager;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.fullmap.model.provider.MapOptionsProvider;
import com.briterio.identityprovider.IdentityProvider;
import com.briterio.identityprovider.IdentityProviderManager;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.StageDataProvider;
import com.briterio.playlist.model.provider.PlaylistDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.sponsors.model.provider.SponsorsDataProvider;
import com.briterio.tickettypes.provider.TicketTypesDataProvider;
import com.briterio.toa.TranslationsOverAirService;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import dev.b3nedikt.restring.Restring;

import talmemex.DexterOkHttp3Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * General application implementation class.
 *
 * This class initializes the configuration and services needed for this app, based on the
 * modules and data connectors of the build.
 *
 */
public class BriterioApp extends CoreApp {

    /**
     * Order matters here: the edition database and analytics environment are set before
     * CoreApp.onCreate runs. The crash service must be registered before setCrashlyticsCustomKeys,
     * which fetches it from ServiceProvider.
     */
    @Override
    public void onCreate() {
        // Select the database of the selected edition
        EditionDataProvider editionDataProvider = DataProviders.from(this).get(EditionDataProvider.class);
        if (editionDataProvider.hasSelectedEdition()) {
            Edition edition = editionDataProvider.getEdition();
            // getEdition can return null even when a selection is recorded; then no database is
            // selected at all.
            if (edition != null)
                DatabaseStorage.select(edition, getCurrentLocale());
        }

        // Initialize analytics
        Analytics.setAnalyticsEnvironment(new BriterioAnalyticsEnvironment(this, BuildConfig.DEBUG));

        super.onCreate();

        // Initialize the logging
        ServiceProvider.register(CrashLoggingService.class, new FirebaseCrashlyticsService(this));

        // Started right after registration so the custom keys set next go to the running service.
        ServiceProvider.get(CrashLoggingService.class).start();
        setCrashlyticsCustomKeys();

        // Log calls fan out to every added service. The file logger joins only when BUILD_TYPE is
        // exactly "debug", so a type such as "debugMinified" gets only the DefaultLoggingService.
        ListLoggingService loggingService = new ListLoggingService();
        loggingService.add(new DefaultLoggingService(BuildConfig.DEBUG));
        if ("debug".equals(BuildConfig.BUILD_TYPE)) {
            loggingService.add(new FileLoggingService(this));
        }
        ServiceProvider.register(LoggingService.class, loggingService);

        // The Restring-wrapped context is what identity providers, data connectors and most
        // modules receive below. The facebookconnect module gets the application itself instead.
        Context context = Restring.wrapContext(this);

        // Initialize the identity providers and data connectors
        IdentityProviderManager.initialize(context);
        DataConnectorManager.initialize(context);

        // Connectors are told of the launch only after DataConnectorManager.initialize has set
        // them up from the same wrapped context.
        for (DataConnector dataConnector : DataConnectorManager.instance.getDataConnectors())
            dataConnector.onAppLaunched();

        // Initialize cards config
        CardDataProvider cardDataProvider = DataProviders.from(this).get(CardDataProvider.class);
        cardDataProvider.loadConfig(BuildConfig.CONFIG);

        // The facebookconnect module is created first and with the unwrapped application, then
        // skipped in the loop below so its onCreate runs once.
        if (BuildConfig.AVAILABLE_MODULES.contains("com.briterio.facebookconnect")) {
            IModule module = getModuleFeature("com.briterio.facebookconnect", IModule.class);

            if (module != null)
                module.onCreate(BriterioApp.this);
        }

        // Initialize the remaining modules
        for (String moduleId : BuildConfig.AVAILABLE_MODULES) {
            if ("com.briterio.facebookconnect".equals(moduleId))
                continue;

            // Every other listed module gets onCreate here without a Modules.moduleIsDisabled
            // check; that filter is applied only in onCreateWithUi, open and getIntent. A module
            // id with no IModule feature yields null and is passed over.
            IModule module = getModuleFeature(moduleId, IModule.class);

            if (module != null)
                module.onCreate(context);
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast, which registerReceiver returns when given
     * a null receiver, and turns it into a percentage. Returns -1 when either extra is absent.
     */
    private int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Guard against missing extras
        if (level != -1 && scale != -1) {
            // Float division keeps the fraction: level 45 of scale 100 gives 45, level 7 of scale
            // 10 gives 70. The cast truncates, so 99.9 becomes 99.
            return (int) (((float) level / (float) scale) * 100.0f);
        } else {
            return -1;
        }
    }

    @Override
    protected void onCreateWithUi() {
        super.onCreateWithUi();

        // A -1 reading skips the launch event, while the foreground and background events below
        // pass the reading on unchanged, -1 included.
        int batteryLevel = getBatteryLevel();

        if (batteryLevel >= 0)
            Analytics.getAnalytics().trackAppLaunch(BuildConfig.VERSION_NAME, batteryLevel);

        for (String moduleId : BuildConfig.AVAILABLE_MODULES) {
            if (Modules.moduleIsDisabled(moduleId))
                continue;

            IModule module = getModuleFeature(moduleId, IModule.class);

            if (module != null)
                module.onCreateWithUi(BriterioApp.this);
        }
    }

    @Override
    protected void onAppEnterForeground() {
        super.onAppEnterForeground();

        // Every foreground entry runs a refresh with forced set to true; forced only reaches the
        // cards sync.
        refresh(true);

        for (DataConnector dataConnector : DataConnectorManager.instance.getDataConnectors())
            dataConnector.onAppEnterForeground();

        Analytics.getAnalytics().trackAppForeground(BuildConfig.VERSION_NAME, getBatteryLevel());
    }

    @Override
    protected void onAppLeaveForeground() {
        super.onAppLeaveForeground();

        for (DataConnector dataConnector : DataConnectorManager.instance.getDataConnectors())
            dataConnector.onAppLeaveForeground();

        Analytics.getAnalytics().trackAppBackground(BuildConfig.VERSION_NAME, getBatteryLevel());
    }

    @Override
    public Class<? extends CoreActivity> getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getSnsSenderId() {
        return "YOUR_SNS_SENDER_ID";
    }

    @Override
    public String getSnsApp() {
        return getString(R.string.gcmApplication);
    }

    @Override
    public String getSnsIdentityPoolID() {
        return getString(R.string.sns_identity_pool_id);
    }

    @Override
    public boolean isBeatswitchApp() {
        // Only the resource side is lowercased, so the match ignores the resource's case but the
        // constant must stay lowercase.
        return TextUtils.equals(getString(R.string.dataOwner).toLowerCase(), "beatswitch");
    }

    /**
     * Returns at once: the edition sync and everything in syncData run off the calling thread.
     * Push registration happens first, on the caller, and only when an SNS manager exists.
     */
    @Override
    public void refresh(boolean forced) {
        ServiceProvider.get(LoggingService.class).log("sync start");

        final EditionDataProvider editionDataProvider = DataProviders.from(this).get(EditionDataProvider.class);

        if (getAmazonSnsManager() != null)
            registerPns();

        // The edition is synced before syncData runs on this same worker thread, so the
        // selectedition check there sees the freshly synced selection.
        new Thread(() -> {
            ServiceProvider.get(LoggingService.class).log("syncing edition");

            editionDataProvider.sync();

            ServiceProvider.get(LoggingService.class).log("syncing edition done!");

            BriterioApp.this.syncData(forced, editionDataProvider);
        }).start();
    }

    /**
     * Runs on the edition sync thread. Each provider gets its own thread and none is joined, so
     * the syncs run in parallel with no set finishing order and this method returns before they
     * finish. Nothing syncs while the selectedition module is active and no edition is selected.
     */
    private void syncData(boolean forced, EditionDataProvider editionDataProvider) {
        if (!hasModule("com.briterio.selectedition") || editionDataProvider.hasSelectedEdition()) {
            // Sync the artists
            new Thread(() -> {
                ServiceProvider.get(LoggingService.class).log("syncing artists");

                ArtistDataProvider artistDataProvider = DataProviders.from(BriterioApp.this).get(ArtistDataProvider.class);
                artistDataProvider.sync();

                ServiceProvider.get(LoggingService.class).log("syncing artists done!");

            }).start();

            new Thread(() -> {
                ServiceProvider.get(LoggingService.class).log("syncing cards");

                CardDataProvider cardDataProvider = DataProviders.from(BriterioApp.this).get(CardDataProvider.class);
                cardDataProvider.sync(forced);
                ServiceProvider.get(LoggingService.class).log("syncing cards done!");

            }).start();

            // Sync the stages
            new Thread(() -> {
                StageDataProvider stageDataProvider = DataProviders.from(BriterioApp.this).get(StageDataProvider.class);
                ServiceProvider.get(LoggingService.class).log("syncing stages");
                stageDataProvider.sync();
                ServiceProvider.get(LoggingService.class).log("syncing stages done!");
            }).start();

            // Sync the practical
            new Thread(() -> {
                PracticalDataProvider practicalDataProvider = DataProviders.from(BriterioApp.this).get(PracticalDataProvider.class);
                ServiceProvider.get(LoggingService.class).log("syncing practical");
                practicalDataProvider.sync();
                ServiceProvider.get(LoggingService.class).log("syncing practical done!");
            }).start();

            // Sync the sponsors
            new Thread(() -> {
                SponsorsDataProvider sponsorsDataProvider = DataProviders.from(BriterioApp.this).get(SponsorsDataProvider.class);
                ServiceProvider.get(LoggingService.class).log("syncing sponsors");
                sponsorsDataProvider.sync();
                ServiceProvider.get(LoggingService.class).log("syncing sponsors done!");
            }).start();

            // Sync points of interest
            new Thread(() -> {

                // Points of interest and map options share one thread, so the map sync starts only
                // after the poi sync returns; each runs only if its module passes hasModule.
                if (hasModule("com.briterio.explore")) {
                    PoiDataProvider poiDataProvider = DataProviders.from(BriterioApp.this).get(PoiDataProvider.class);
                    ServiceProvider.get(LoggingService.class).log("syncing pois");
                    poiDataProvider.sync();
                    ServiceProvider.get(LoggingService.class).log("syncing pois done!");
                }

                if (hasModule("com.briterio.fullmap")) {
                    MapOptionsProvider mapOptionsProvider = DataProviders.from(BriterioApp.this).get(MapOptionsProvider.class);
                    ServiceProvider.get(LoggingService.class).log("syncing fullmap");

                    mapOptionsProvider.sync();
                    ServiceProvider.get(LoggingService.class).log("syncing fullmap done!");
                }

            }).start();

            // Sync the playlist
            new Thread(() -> {

                if (hasModule("com.briterio.musicplayer")) {
                    PlaylistDataProvider playlistDataProvider = DataProviders.from(BriterioApp.this).get(PlaylistDataProvider.class);
                    ServiceProvider.get(LoggingService.class).log("syncing playlist");
                    playlistDataProvider.sync();
                    ServiceProvider.get(LoggingService.class).log("syncing playlist done!");
                }
            }).start();

            // Sync the ticket types
            new Thread(() -> {

                if (hasModule("com.briterio.ticketscanner")) {
                    TicketTypesDataProvider ticketTypeDataProvider = DataProviders.from(BriterioApp.this).get(TicketTypesDataProvider.class);
                    ServiceProvider.get(LoggingService.class).log("syncing ticket types");
                    ticketTypeDataProvider.sync();
                    ServiceProvider.get(LoggingService.class).log("syncing ticket types done!");
                }

            }).start();

            // Sync the albums
            new Thread(() -> {
                AlbumDataProvider albumDataProvider = DataProviders.from(BriterioApp.this).get(AlbumDataProvider.class);
                ServiceProvider.get(LoggingService.class).log("syncing albums");
                albumDataProvider.sync();
                ServiceProvider.get(LoggingService.class).log("syncing albums done!");
            }).start();

            // Translations and the connectors' sync requests run here on the edition thread right
            // after the provider threads start, without waiting for any of them.
            TranslationsOverAirService.INSTANCE.refresh();

            for (DataConnector dataConnector : DataConnectorManager.instance.getDataConnectors())
                dataConnector.requireSync();
        }
    }

    /**
     * Network tooling is attached when the lowercased build type lacks "release": "debug" gets it,
     * while "release" and "preRelease" do not. The base class then adds its own interceptors to
     * the same builder, after these.
     */
    @Override
    @NonNull
    public OkHttpClient.Builder addInterceptors(@NonNull OkHttpClient.Builder builder) {
        // Network monitoring only on non-release builds
        if (!BuildConfig.BUILD_TYPE.toLowerCase().contains("release")) {

            // For monitoring
            builder.addNetworkInterceptor(new StethoInterceptor());

            HashMap<String, Object> configuration = new HashMap<>();
            configuration.put("okhttp3builder", builder);

            // Dexter's network monitor receives the builder inside a map under the
            // "okhttp3builder" key, before DexterOkHttp3Adapter hooks the same builder.
            Dexter.configure("co.selrania.dexter.networkmonitor", configuration);

            DexterOkHttp3Adapter.monitor(builder);
        }

        return super.addInterceptors(builder);
    }

    /**
     * A module counts only when listed in EXPLICIT_MODULES and not disabled at runtime; being in
     * AVAILABLE_MODULES alone is not enough. With the shown BuildConfig, "com.briterio.explore"
     * passes unless disabled, while "com.briterio.permissions" never does.
     */
    @Override
    public boolean hasModule(@NonNull String moduleId) {
        return BuildConfig.EXPLICIT_MODULES.contains(moduleId) && !Modules.moduleIsDisabled(moduleId);
    }

    @Override
    @NonNull
    public String[] getDataConnectors() {
        return BuildConfig.DATA_CONNECTORS;
    }

    @Override
    @NonNull
    public String[] getIdentityProviders() {
        return BuildConfig.IDENTITY_PROVIDERS;
    }

    /**
     * Tries handlers in a fixed order and stops at the first taker: the base navigation manager,
     * then each enabled module, then data connectors, then identity providers. Returns false when
     * nothing handles the Uri.
     */
    @Override
    public boolean open(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras) {

        // Unwrap context wrappers that are not activities
        if (context instanceof ContextWrapper && !(context instanceof Activity)) {
            // Only one wrapper layer is removed; the Activity and MainActivity checks below see
            // whatever that base context is.
            context = ((ContextWrapper) context).getBaseContext();
        }

        // Asked before any module, so routes handled by the base navigation manager take priority
        // over module fragments.
        INavigationManager navigationManager = getModuleFeature("com.briterio.base", INavigationManager.class);
        if (navigationManager != null) {
            if (navigationManager.handle(context, uri, extras))
                return true;
        }

        // The core module (the "more" host) is in every build without being listed as available
        List<String> moduleIds = new ArrayList<>(BuildConfig.AVAILABLE_MODULES);
        // AVAILABLE_MODULES is a fixed-size Arrays.asList list, so it is copied before
        // Modules.CORE is appended.
        moduleIds.add(Modules.CORE);
        for (String moduleId : moduleIds) {
            if (Modules.moduleIsDisabled(moduleId))
                continue;

            navigationManager = getModuleFeature(moduleId, INavigationManager.class);

            // When a module returns a fragment, that result wins and the same module's navigation
            // manager is not asked.
            IModule module = getModuleFeature(moduleId, IModule.class);
            if (module != null) {
                CoreFragment fragment = module.open(context, uri, extras);
                if (fragment != null) {
                    // Inside MainActivity the fragment is shown in place. Elsewhere only the Uri
                    // travels in the intent, and CLEAR_TOP with SINGLE_TOP brings an existing
                    // MainActivity forward instead of stacking a new one.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).open(fragment, uri);
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setData(uri);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-activity context.
                        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intent);
                    }

                    return true;
                }
            }

            if (navigationManager != null) {
                if (navigationManager.handle(context, uri, extras))
                    return true;
            }
        }

        // Connectors and identity providers are asked only after no module took the Uri.
        for (DataConnector dataConnector : DataConnectorManager.Companion.getInstance().getDataConnectors()) {
            if (dataConnector.canHandleDeepLink(context, uri, extras))
                return true;
        }

        for (IdentityProvider identityProvider : IdentityProviderManager.Companion.getInstance().getIdentityProviders()) {
            if (identityProvider.canHandleDeepLink(context, uri, extras))
                return true;
        }

        return false;
    }

    /**
     * Returns the first non-null intent from enabled modules' navigation managers, in
     * AVAILABLE_MODULES order, falling back to CoreApp. Unlike open, Modules.CORE is not appended
     * and connectors and identity providers are not asked.
     */
    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras) {
        // Unwrap context wrappers that are not activities
        if (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        for (String moduleId : BuildConfig.AVAILABLE_MODULES) {
            if (Modules.moduleIsDisabled(moduleId))
                continue;

            INavigationManager navigationManager = getModuleFeature(moduleId, INavigationManager.class);
            if (navigationManager != null) {
                Intent intent = navigationManager.getIntent(context, uri, extras);
                if (intent != null)
                    return intent;
            }
        }

        return super.getIntent(context, uri, extras);
    }

    @Override
    public String getApiUrl() {
        return getString(R.string.api_url_v6);
    }

    @Override
    public String getBeatswitchEventId() {
        return getString(R.string.beatswitchEventId);
    }

    /**
     * The resource value is prefixed with "Bearer ", the bearer scheme of an Authorization header.
     */
    @Override
    public String getBeatswitchAccesToken() {
        return "Bearer " + getString(R.string.beatswitchAccessToken);
    }

    @Override
    @NonNull
    public String getCrowdConnectedApiKey() {
        String token = getString(R.string.crowdConnectedKey);
        // Maps a null or empty resource to the empty string so the @NonNull contract holds.
        return TextUtils.isEmpty(token) ? "" : token;
    }

    @Override
    public String getFacebookAppId() {
        return getString(R.string.facebookAppId);
    }

    /**
     * API metadata is cleared on any version increase. A rise in the major part of VERSION_NAME
     * also clears the artist, poi, practical, card and ticket type caches.
     */
    @Override
    protected void onUpgrade(int oldVersion, int currentVersion) {
        super.onUpgrade(oldVersion, currentVersion);

        if (oldVersion < currentVersion) {
            DataProviders.from(BriterioApp.this).get(ApiMetadataDataProvider.class).deleteAll();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);

        // appVersionName is written only on a major bump, so the old name tracked here is the
        // version stored at the last major change, or null if none was stored.
        String oldAppVersionName = sharedPreferences.getString("appVersionName", null);
        Analytics.getAnalytics().trackAppVersionUpdated(BuildConfig.VERSION_NAME, oldAppVersionName);

        int oldMajorVersion = sharedPreferences.getInt("oldMajorVersion", -1);

        // VERSION_NAME "4.0.1" splits to "4" and parses to 4. A non-numeric first part leaves 0,
        // which triggers the wipe below only while no major version is stored.
        int majorVersion = 0;
        try {
            majorVersion = Integer.parseInt(BuildConfig.VERSION_NAME.split("\\.")[0]);
        } catch (Exception e) {
            // ignore
        }

        // The stored value defaults to -1, so a fresh install stores its major and wipes once;
        // 4.0.1 to 4.2.0 wipes nothing, while 4.2.0 to 5.0.0 wipes again.
        if (oldMajorVersion < majorVersion) {
            sharedPreferences.edit()
                    .putInt("oldMajorVersion", majorVersion)
                    .putString("appVersionName", BuildConfig.VERSION_NAME)
                    .apply();

            DataProviders.from(BriterioApp.this).get(ApiMetadataDataProvider.class).deleteAll();
            DataProviders.from(BriterioApp.this).get(ArtistDataProvider.class).deleteAll();
            DataProviders.from(BriterioApp.this).get(PoiDataProvider.class).deleteAll();
            DataProviders.from(BriterioApp.this).get(PracticalDataProvider.class).deleteAll();
            DataProviders.from(BriterioApp.this).get(CardDataProvider.class).deleteAll();
            DataProviders.from(BriterioApp.this).get(TicketTypesDataProvider.class).deleteAll();
        }
    }

    /**
     * Attaches build and event identifiers as crash report keys. The build configuration joins
     * flavor and capitalized build type, so "prod" and "release" give "prodRelease".
     */
    private void setCrashlyticsCustomKeys() {

        CrashLoggingService crashLoggingService = ServiceProvider.get(CrashLoggingService.class);

        // App version
        crashLoggingService.set("app_version", BuildConfig.VERSION_NAME);

        // Set build configuration
        String buildConfiguration = BuildConfig.FLAVOR + BuildConfig.BUILD_TYPE.substring(0, 1).toUpperCase() + BuildConfig.BUILD_TYPE.substring(1);
        crashLoggingService.set("build_configuration", buildConfiguration);

        // Set route identifier
        String routeId = getString(R.string.festivalRouteIdentifier);
        crashLoggingService.set("event_route_identifier", routeId);

        // Set edition route identifier
        String ediRouteId = getString(R.string.editionRouteIdentifier);
        crashLoggingService.set("edition_route_identifier", ediRouteId);

        // Retrieve git sha1 from version string
        String buildInfo = getString(R.string.app_build_info);
        // The git hash is the text between the last "(" and the last ")": "4.0.1 (a1b2c3)" yields
        // "a1b2c3". When either bracket is missing or they are out of order, the key is left
        // unset.
        int start = buildInfo.lastIndexOf("(");
        int end = buildInfo.lastIndexOf(")");
        if (start == -1 || end == -1 || start >= end)
            return;

        String gitSha1 = buildInfo.substring(start + 1, end);

        crashLoggingService.set("git_sha1", gitSha1);
    }
}
