/*
 * Loads the configured edition from the API and prepares it for the app. Child editions inherit
 * any field they leave null from the parent. Splash, feed and static map images are downloaded in
 * the background, and the result is saved under a lock, with a single edition selected
 * automatically. Listeners learn of new data through local broadcasts, either the edition action
 * or the map action. Whether a map image is available is kept in private shared preferences, keyed
 * by the selected edition's route identifier.
 */
package com.briterio.edition.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.utils.StorageUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.edition.model.api.EditionService;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.database.entity.EditionKt;

import java.io.File;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Provider for general edition data
 */
public class EditionDataProvider extends DBDataProvider {

	/** Intent filter for subscribing on updates */
	public static final String ACTION = "com.briterio.edition.model.provider.EditionDataProvider";
	public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);
	public static final String MAP_ACTION = EditionDataProvider.class.getName();
	public static final IntentFilter MAP_INTENT_FILTER = new IntentFilter(MAP_ACTION);

	/**
	 * The prefix for preference keys of the form "hasmap_" plus a route identifier. For example,
	 * route "abc" gives "hasmap_abc".
	 */
	private static final String HASMAP = "hasmap";

	/**
	 * Guards storing the synchronized edition data
	 */
	private static final Object editionLock = new Object();

	/** Edition service to sync data */
	private EditionService mEditionService;

	/**
	 * Holds both the synced parent edition and the selected edition. All getters and selection
	 * methods go through it, so onCreate must have run before any of them.
	 */
	private EditionStore mEditionStore;

	/** {@inheritDoc} */
	@Override public void onCreate(@NonNull final Context context)
	{
		super.onCreate(context);
		// Both fields are set only here, so sync and the getters fail if they are called before
		// onCreate.
		mEditionService = Api.get(getContext()).create(EditionService.class);
		mEditionStore = new EditionStore(context);
	}

	@NonNull
	private SharedPreferences getPrefs()
	{
		return getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

    @Nullable
    public Edition getEdition() {
        // This returns the selected edition, which may be a child. getParentEdition returns the
        // whole synced edition, children included.
        return mEditionStore.getSelectedEdition();
    }

	@Nullable
	public Edition getParentEdition() {
		return mEditionStore.getEditionData();
	}

	/**
	 * True only once sync has stored data and the store no longer asks for an edition to be
	 * chosen.
	 */
	public boolean hasSelectedEdition() {
		return mEditionStore.getEditionData() != null
				&& !mEditionStore.getShouldSelectEdition();
	}

	public void selectEdition(@NonNull Edition edition) {
		mEditionStore.setSelectedEdition(edition);
		// The store is updated before the database is switched to the edition in the current
		// locale.
		DatabaseStorage.select(edition, CoreApp.from(getContext()).getCurrentLocale());
	}

	public void subscribeOnMap(@NonNull final BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, MAP_INTENT_FILTER);
	}

	public void unsubscribeOnMap(@NonNull final BroadcastReceiver receiver)
	{
		// LocalBroadcastManager drops every registration of the receiver, so this also removes any
		// subscription made through subscribe(), and unsubscribe() likewise removes map
		// subscriptions.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}

	public void subscribe(@NonNull final BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
	}

	public void unsubscribe(@NonNull final BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}

    /**
     * The service method returns the edition directly, so this blocks the calling thread for the
     * whole request. Image and map downloads are then started on other threads.
     */
    public void sync()
	{
		final String festivalRouteIdentifier = Api.festival(getContext());
		final String editionRouteIdentifier = Api.edition(getContext());
		Edition edition;

		try
		{
			edition = mEditionService.edition(festivalRouteIdentifier, editionRouteIdentifier, null);

			if(edition.children == null) {
				// No child editions
			} else {

				List<Edition> children = edition.children;

				// Check if we have to flatten children up
				for(int i = children.size()-1; i >= 0 ; i--) {
					Edition child = children.get(i);

					if ("maptest2017".equals(child.route_identifier)) {
						// Skip the map test edition
						children.remove(child);
						continue;
					}
					// If any value on the child edition is null but exists on the root one
					// set it to that value.
					if(child.name == null) {
						// Each field is copied only when the child's value is null, so a child's
						// own value always wins over the parent's.
						child.name = edition.name;
					}
					if(child.year == null) {
						child.year = edition.year;
					}
					if(child.start_date == null) {
						child.start_date = edition.start_date;
					}
					if(child.end_date == null) {
						child.end_date = edition.end_date;
					}
					if(child.time_zone == null) {
						child.time_zone = edition.time_zone;
					}
					if(child.partner_uri == null) {
						child.partner_uri = edition.partner_uri;
					}
					if(child.static_map_bg_color == null) {
						child.static_map_bg_color = edition.static_map_bg_color;
					}
					if(child.static_map_image == null) {
						child.static_map_image = edition.static_map_image;
					}
					if(child.playlist_uri == null) {
						child.playlist_uri = edition.playlist_uri;
					}
					if(child.links == null) {
						child.links = edition.links;
					}
					if(child.dates == null) {
						child.dates = edition.dates;
					}
					if(child.edition_alias == null) {
						child.edition_alias = edition.edition_alias;
					}
					if(child.route_identifier == null) {
						child.route_identifier = edition.route_identifier;
					}

					/*
					 Sync splash and feed images of this child edition
					  */
					syncSplashAndFeedImages(child);
				}

			}


		}
		catch (final RetrofitError e)
		{
			// A failed request returns before anything is stored or broadcast, so the previously
			// stored edition stays in effect.
			return;
		}
		if(edition == null) {
			return;
		}

		/*
		 Sync splash and feed images of the parent edition
		  */
		syncSplashAndFeedImages(edition);

		/*
		 Sync image for basic map
		 */
		try {
			// This runs before the store is updated, so getEdition() inside syncMap still returns
			// the earlier selection. Its map URL is what the new one is compared against.
			syncMap(edition);
		}
		catch (final Exception e) {
			// Map sync failures are ignored
		}


		// The lock keeps the store update, the automatic selection and the broadcast together when
		// two syncs overlap, so listeners never see a half-written state.
		synchronized (editionLock)
		{
			// Save received edition data to the update store
			mEditionStore.setEditionData(edition);
				// An edition with children is saved but not selected, which leaves the choice
				// among children to the user.
				if(edition.children == null || edition.children.size() == 0) {
					/*
					There is only one edition. Automatically select it.
					 */
					selectEdition(edition);
				}
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION));
		}
	}

	/**
	 * Downloads the splash and feed images of the edition in the background
	 */
    private void syncSplashAndFeedImages(@NonNull Edition edition) {

        // getUrl takes the screen width in pixels, so the image variant requested follows the
        // device's screen size.
        int width = ScreenUtils.getWidthPx(getContext());
        String splashImageUrl = edition.splash_image != null ? edition.splash_image.getUrl(width) : null;
        String feedBgImageUrl = edition.feed_background_image != null ? edition.feed_background_image.getUrl(width) : null;
        String feedHeroUrl = edition.feed_hero_image != null ? edition.feed_hero_image.getUrl(width) : null;

        // The target files are resolved on the calling thread; only the downloads run on the new
        // thread.
        final File splashFile = EditionKt.getSplashBgFile(edition, getContext(), splashImageUrl);
        final File feedBgFile = EditionKt.getFeedBgFile(edition, getContext(), feedBgImageUrl);
        final File feedHeroFile = EditionKt.getFeedHeroFile(edition, getContext(), feedHeroUrl);

        // Each call starts its own thread, and the three downloads run one after another. An
        // exception in one download skips the ones after it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing file with non-zero length is treated as already downloaded and
                    // is not fetched again.
                    if(splashImageUrl != null && (!splashFile.exists() || splashFile.length() == 0)) {
                        StorageUtils.download(splashImageUrl, splashFile);
                    }
                    if(feedBgImageUrl != null && (!feedBgFile.exists() || feedBgFile.length() == 0)) {
                        StorageUtils.download(feedBgImageUrl, feedBgFile);
                    }
                    if(feedHeroUrl != null && (!feedHeroFile.exists() || feedHeroFile.length() == 0)) {
                        StorageUtils.download(feedHeroUrl, feedHeroFile);
                    }
                } catch (Exception ex)
                {
                }
            }
        }).start();
    }

	private void syncMap(@NonNull Edition edition)
	{
		// All editions share this one cache file, so syncing another edition overwrites the
		// previous map.
		final File file = new File(getContext().getExternalCacheDir().getPath() + "/basic_map.png");

		// With no map image, the file and the flag are cleared and listeners are told right away,
		// so the menu can drop its map entry.
		if(edition.static_map_image == null || edition.static_map_image.isEmpty())
		{
			file.delete();
			setHasBasicMap(false);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(MAP_ACTION));
			CoreApp.from(getContext()).broadcastMenuUpdate();
			return;
		}

		final String map = edition.static_map_image.getUrl(ScreenUtils.getWidthPx(getContext()));

		// The download is skipped only when the file exists and the earlier selected edition's map
		// URL, taken at the same width, matches the new one. Otherwise the map is fetched again.
		if(file.exists() == true)
		{
			Edition currentEdition = getEdition();

			if(currentEdition != null && currentEdition.static_map_image != null)
			{
				String oldMap = currentEdition.static_map_image.getUrl(ScreenUtils.getWidthPx(getContext()));

				// Check if image is really different before downloading.
				if(TextUtils.equals(oldMap, map))
				{
					return;
				}
			}
		}

		new AsyncTask<Void, Void, Void>()
		{
			@Override protected Void doInBackground(Void... params)
			{
				// The flag is set and the broadcasts are sent only after a successful download, so
				// a failure leaves the previous flag untouched.
				if(StorageUtils.download(map, file) == true)
				{
					// Keyed like hasBasicmap(): by the selected edition, or by the synced edition
					// while none is selected yet.
					final Edition selected = getEdition();
					getPrefs().edit()
							.putBoolean(HASMAP + "_" + (selected != null ? selected : edition).route_identifier, true)
							.commit();
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(MAP_ACTION));
					CoreApp.from(getContext()).broadcastMenuUpdate();
				}
				return null;
			}

		}.execute();
	}

	/**
	 * The key depends on the currently selected edition, so the same preferences report different
	 * answers after the selection changes.
	 */
	private String getHasMapKey()
	{
		return HASMAP +"_"+ getEdition().route_identifier;
	}

	public boolean hasBasicmap()
	{
		return getPrefs().getBoolean(getHasMapKey(), false);
	}

	private void setHasBasicMap(boolean value)
	{
		getPrefs().edit()
				.putBoolean(getHasMapKey(), value)
				.commit();
	}

	@Nullable
	public EditionDate findEditionDate(@Nullable final String editionDateId) {
		Edition selectedEdition = mEditionStore.getSelectedEdition();
		if(selectedEdition != null && selectedEdition.dates != null) {
			for(EditionDate date : selectedEdition.dates) {
				if(String.valueOf(date.id).equals(editionDateId)) {
					return date;
				}
			}
		}
		return null;
	}

}
