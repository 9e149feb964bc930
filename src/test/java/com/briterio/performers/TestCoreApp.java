/*
 * A CoreApp for testing one module on its own. onCreate clears the push layer and the databases
 * before the base startup runs. Every service identifier and key returns an empty string, and only
 * the API URL comes from a real string resource.
 */
package com.briterio.performers;

import com.briterio.base.CoreApp;
import com.briterio.base.tabs.MainActivity;
import com.briterio.base.view.CoreActivity;

/** The app's base application for tests of a part on its own; no extras. */
public class TestCoreApp extends CoreApp {
    /**
     * Clearing runs before super.onCreate(), so the base startup does not see data left over from
     * an earlier test.
     */
    @Override public void onCreate() { com.briterio.TestBriterioApp.clearPushLayer(); com.briterio.TestBriterioApp.clearDatabases(); super.onCreate(); }
    @Override public Class<? extends CoreActivity> getHomeActivityClass() { return MainActivity.class; }
    @Override public boolean isBeatswitchApp() { return false; }
    @Override public String getBeatswitchEventId() { return ""; }
    @Override public String getBeatswitchAccesToken() { return ""; }
    @Override public String getSnsApp() { return ""; }
    @Override public String getSnsIdentityPoolID() { return ""; }
    @Override public String getSnsSenderId() { return ""; }
    @Override public String getFacebookAppId() { return ""; }
    @Override public String getCrowdConnectedApiKey() { return ""; }
    /**
     * This is the one setting read from resources: the v6 API URL string of the base module.
     */
    @Override public String getApiUrl() { return getString(com.briterio.base.R.string.api_url_v6); }
}
