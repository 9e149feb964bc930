/*
 * Drives a one-shot login screen. Attaching the view starts the authenticator's login with this
 * presenter's listener. The hosting activity forwards its onActivityResult here, and the
 * authenticator's answer reaches the listener, which records analytics and finishes. The cancelled
 * flag is set from the result code before the authenticator sees the result, so the error callback
 * can tell a user's cancel from a failure.
 */
package com.briterio.spotify.presenter.settings;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.presenter.Presenter;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.model.api.SpotifyAuthenticator;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;

/**
 * Starts the Spotify login as soon as the activity attaches, hands the login result to the
 * authenticator and closes the activity on every outcome.
 */
public class SpotifyLoginPresenter extends Presenter<SpotifyLoginActivity> {
	private SpotifyClient mSpotifyClient;
	/**
	 * Guards against a second login starting while one is running, such as when the view
	 * reattaches.
	 */
	private boolean mLoggingIn = false;
	private boolean mCancelled = false;

	private final SpotifyAuthenticator.AuthenticationListener mListener = new SpotifyAuthenticator.AuthenticationListener() {
		@Override
		public void onAuthenticated() {
			Analytics.getAnalytics().trackSpotifyLoginSuccessfull();
			onLoginDone();
		}

		@Override
		public void onError() {
			if (mCancelled) {
				Analytics.getAnalytics().trackSpotifyLoginCancelled();
			} else {
				Analytics.getAnalytics().trackSpotifyLoginFailed();
			}
			onLoginDone();
		}
	};

	@Override
	protected void onViewAttached(@NonNull SpotifyLoginActivity view) {
		super.onViewAttached(view);

		mSpotifyClient = SpotifyClient.from(view);

		onLogin();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result arriving before any view attached is dropped, because there is no client to
		// pass it to.
		if (mSpotifyClient != null) {
			mCancelled = resultCode == Activity.RESULT_CANCELED;
			mSpotifyClient.getAuthenticator().onActivityResult(requestCode, resultCode, data);
		}
	}

	private void onLogin() {
		// With no view there is nothing to start the login from. With a login already running, a
		// reattached view waits for the same callback instead.
		if (getView() == null || mLoggingIn) {
			return;
		}

		mLoggingIn = true;
		// Reset for each attempt, so a cancel from an earlier attempt can't mark a later failure
		// as cancelled.
		mCancelled = false;
		mSpotifyClient.getAuthenticator().startLogin(getView(), mListener);
	}

	/**
	 * Success, failure and cancel alike send a login state change, so the toggles and the cards
	 * follow the stored tokens.
	 */
	private void onLoginDone() {
		// Cleared first so that a later attach can start a new login.
		mLoggingIn = false;

		mSpotifyClient.notifyLoginStateChanged();

		// The view may be detached by the time the callback fires.
		if (getView() != null) {
			getView().finish();
		}
	}
}
