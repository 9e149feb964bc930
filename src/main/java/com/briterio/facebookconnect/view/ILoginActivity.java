package com.briterio.facebookconnect.view;

import androidx.annotation.Nullable;

/**
 * Base interface for Account activities.
 * 
 */
public interface ILoginActivity {
	/**
	 * Set one listener on the activity
	 * 
	 * @param listener
	 *            the {@link EventsListener}
	 */
	void setEventsListener(@Nullable EventsListener listener);

	/**
	 * Set the activity busy or not.
	 */
	void setBusy(boolean isBusy);

	/**
	 * Navigate to the app home.
	 */
	void goHome();

	/**
	 * Receives the login and skip actions from the activity.
	 */
	interface EventsListener {

		/**
		 * Call when user click on the FB login button
		 */
		void onLogin();

		/**
		 * Call when user click on the skip button
		 */
		void onSkip();

	}

}
