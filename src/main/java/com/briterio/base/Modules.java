/*
 * Registry of module identifiers, with a startup step that disables the modules listed for non-GMS
 * builds when mobile services are not hosted on Google services. Those modules are also removed
 * from the enabled list. The mutable static lists are filled only by initialize, so any query
 * before it sees every module enabled and none disabled. A disabled check can work by identifier
 * or by the path of a menu item's internal url.
 */
package com.briterio.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.core.enums.MSHostMode;

import com.briterio.edition.model.database.entity.EditionMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

public class Modules {

    public static final String CORE = "com.briterio.core";
    public static final String BASICMAP = "com.briterio.basicmap";
    public static final String CALENDAR = "com.briterio.calendar";
    public static final String EXPLORE = "com.briterio.explore";
    public static final String FEED = "com.briterio.feed";
    public static final String FULLMAP = "com.briterio.fullmap";
    public static final String LINEUP = "com.briterio.lineup";
    public static final String FB_CONNECT = "com.briterio.facebookconnect";
    public static final String PERFORMERS = "com.briterio.performers";
    public static final String PRACTICAL = "com.briterio.practical";
    public static final String PROFILE = "com.briterio.profile";
    public static final String SCHEDULE = "com.briterio.schedule";
    public static final String MUSICPLAYER = "com.briterio.musicplayer";
    public static final String SPOTIFY = "com.briterio.spotify";
    public static final String SPOTIFYRADIO = "com.briterio.spotifyradio";
    public static final String DEEZER = "com.briterio.deezer";
    public static final String DEEZERRADIO = "com.briterio.deezerradio";
    public static final String CROWDCONNECTED = "com.briterio.crowdconnected";
    public static final String FRIENDFINDER = "com.briterio.friendfinder";
    public static final String AR = "com.briterio.ar";
    public static final String COGNITO_CONNECT = "com.briterio.cognitoconnect";
    public static final String TML_RADIO = "com.briterio.tmlradio";
    public static final String PRIVACY = "com.briterio.privacy";
    public static final String PERMISSIONS = "com.briterio.permissions";
    public static final String SELECT_FAVORITES = "com.briterio.selectfavorites";
    public static final String SELECT_EDITION = "com.briterio.selectedition";
    public static final String TICKET_SCANNER = "com.briterio.ticketscanner";
    public static final String SPONSORS = "com.briterio.sponsors";
    public static final String ALBUMS = "com.briterio.albums";

    /**
     * Every known module. Its order seeds ENABLED_MODULES, which initWidgets iterates.
     */
    public static final String[] MODULES = {
            CORE,
            BASICMAP,
            CALENDAR,
            EXPLORE,
            FEED,
            FULLMAP,
            LINEUP,
            FB_CONNECT,
            PERFORMERS,
            PRACTICAL,
            PROFILE,
            SCHEDULE,
            MUSICPLAYER,
            SPOTIFY,
            SPOTIFYRADIO,
            DEEZER,
            DEEZERRADIO,
            CROWDCONNECTED,
            FRIENDFINDER,
            AR,
            COGNITO_CONNECT,
            TML_RADIO,
            PRIVACY,
            PERMISSIONS,
            SELECT_FAVORITES,
            SELECT_EDITION,
            TICKET_SCANNER,
            SPONSORS,
            ALBUMS
    };

    // add any modules to this array which needs to get disabled on non-GMS builds
    private static final DisabledModuleModel[] DISABLED_ON_NON_GMS = {
            new DisabledModuleModel(AR, "ar"),
            new DisabledModuleModel(FRIENDFINDER, "friends"),
    };

    /**
     * initialize appends to these lists and never clears them.
     */
    public static ArrayList<DisabledModuleModel> DISABLED_MODULES = new ArrayList<>();
    public static ArrayList<String> ENABLED_MODULES = new ArrayList<>(Arrays.asList(MODULES));

    public static void initialize() {
        // if we don't have GMS then we want to disable modules, that need GMS
        if (MSCore.getServicesHostMode() != MSHostMode.GOOGLE_SERVICES) {
            // The check runs against the host mode that MSCore reports, so it needs MSCore set up
            // first, as CoreApp.onCreate does.
            DISABLED_MODULES.addAll(Arrays.asList(DISABLED_ON_NON_GMS));
        }

        for (DisabledModuleModel model : DISABLED_MODULES) {
            // remove takes out the first matching identifier; an id that is already absent is a
            // no-op.
            ENABLED_MODULES.remove(model.identifier);
        }
    }

    public static boolean moduleIsDisabled(@Nullable String sModule) {
        // A null module is never treated as disabled.
        if (sModule == null) return false;
        for (DisabledModuleModel model : DISABLED_MODULES) {
            if (model.identifier.equals(sModule))
                return true;
        }
        return false;
    }

    public static boolean moduleIsDisabled(@NonNull EditionMenuItem item) {
        // Items without a link or internal url are never disabled.
        if (item.link == null || item.link.internal_url == null)
            return false;

        String url = "";
        if (item.link.internal_url.split("://").length > 1)
            url = item.link.internal_url.split("://")[1];

        for (DisabledModuleModel model : DISABLED_MODULES) {
            if (model.internalUrl.equals(url))
                return true;
        }
        return false;
    }

    // A disabled module: its identifier and the internal url that opens it.
    static class DisabledModuleModel {
        @NonNull
        public final String identifier;
        @NonNull
        public final String internalUrl;

        DisabledModuleModel(@NonNull String id, @NonNull String url) {
            this.identifier = id;
            this.internalUrl = url;
        }
    }
}
