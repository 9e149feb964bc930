/*
 * Presents the Spotify login toggle in settings. While a view is attached, a receiver subscribed
 * to the client re-reads isAuthenticated on every login state change, and the state is also read
 * once on attach. Logging in opens the separate login screen. Logging out clears the tokens
 * through the authenticator and sends the change, which this presenter's own receiver then picks
 * up.
 */
package com.briterio.spotify.presenter.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.presenter.Presenter;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.briterio.spotify.view.settings.SpotifyToggleLayout;

/**
 * Keeps the toggle in step with the stored tokens by listening for login state changes.
 */
public class SpotifySettingsPresenter extends Presenter<SpotifyToggleLayout> {
	private SpotifyClient mSpotifyClient;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyLoginState();
		}
	};

	@Override
	protected void onViewAttached(@NonNull SpotifyToggleLayout view) {
		super.onViewAttached(view);
		// The client only exists from the first attach on, which is why onViewDetached checks it
		// for null.
		mSpotifyClient = SpotifyClient.from(view.getContext());

		// Matched by the unsubscribe in onViewDetached.
		mSpotifyClient.subscribe(mReceiver);

		// Read once now, because the receiver only reacts to later changes.
		notifyLoginState();
	}

	@Override
	protected void onViewDetached() {
		if (mSpotifyClient != null) {
			mSpotifyClient.unsubscribe(mReceiver);
		}
		super.onViewDetached();
	}

	private void notifyLoginState() {
		if (getView() == null) {
			return;
		}

		getView().showLoginState(mSpotifyClient.getAuthenticator().isAuthenticated());
	}

	public void requestLogin() {
		if (getView() == null) {
			return;
		}

		// The login screen runs apart from this view; its outcome reaches the toggle only through
		// the login state change it sends.
		Intent intent = new Intent(getView().getContext(), SpotifyLoginActivity.class);
		getView().getContext().startActivity(intent);
	}

	public void requestLogout() {
		if (getView() == null) {
			return;
		}

		Analytics.getAnalytics().trackSpotifyLogoutClick();
		mSpotifyClient.getAuthenticator().logout();
		// The toggle is not set here; it follows when the change comes back to mReceiver.
		mSpotifyClient.notifyLoginStateChanged();
	}
}
