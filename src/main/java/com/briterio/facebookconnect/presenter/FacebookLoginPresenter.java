/*
 * Drives a one-shot login screen. Attaching the view fetches the two managers and starts login at
 * once. Results from the login activity come back through onActivityResult. Every outcome records
 * an analytics event, broadcasts the changed login state and finishes the view.
 */
package com.briterio.facebookconnect.presenter;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.facebookconnect.model.manager.FacebookManager;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity;

public class FacebookLoginPresenter extends Presenter<FacebookLoginActivity> {
	private FacebookManager mFacebookManager;
	private FacebookManager.FacebookLogin mFacebookLogin;
	private UserManager mUserManager;
	/**
	 * Guards against starting a second login while one is pending; each callback except onBusy
	 * clears it.
	 */
	private boolean mLoggingIn = false;

	@Override
	protected void onViewAttached(@NonNull FacebookLoginActivity view) {
		super.onViewAttached(view);

		mFacebookManager = DataProviders.from(view).get(FacebookManager.class);
		mUserManager = DataProviders.from(view).get(UserManager.class);

		onLogin();
	}

	/**
	 * Forwards only once login has created mFacebookLogin; results that arrive earlier are
	 * dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFacebookLogin != null) {
			mFacebookLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onLogin() {
		if (getView() == null) {
			return;
		}

		if (mLoggingIn) {
			return;
		}

		mLoggingIn = true;

		// The returned handle is kept so onActivityResult can route the platform's activity result
		// to it.
		mFacebookLogin = mUserManager.login(getView(), mFacebookManager, new UserManager.LoginCallback() {
			@Override
			public void onComplete() {
				Analytics.getAnalytics().trackFacebookLoginSuccessfull();
				mLoggingIn = false;

				mUserManager.notifyLoginStateChanged();

				// The view may have detached while login was running, so finish is called only
				// when one is still attached.
				if (getView() != null) {
					getView().finish();
				}
			}

			@Override
			public void onError(Throwable error) {
				Analytics.getAnalytics().trackFacebookLoginFailed();
				mLoggingIn = false;

				mUserManager.notifyLoginStateChanged();

				if (getView() != null) {
					getView().finish();
				}
			}

			@Override
			public void onFacebookLoginError(Throwable error) {
				mLoggingIn = false;

				mUserManager.notifyLoginStateChanged();

				Analytics.getAnalytics().trackFacebookLoginCancelled();

				if (getView() != null) {
					getView().finish();
				}
			}

			@Override
			public void onBusy(boolean busy) {

			}

		});
	}
}
