/*
 * Keeps a settings toggle in step with the stored token. While attached, it subscribes a receiver
 * to login-state broadcasts and redraws the toggle from AccessToken.isValid on each one. Toggle
 * actions open the login activity when online, or log out through both managers.
 */
package com.briterio.facebookconnect.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.facebookconnect.model.manager.FacebookManager;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.facebookconnect.model.model.AccessToken;
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity;
import com.briterio.facebookconnect.view.settings.FacebookToggleLayout;

public class FacebookSettingsPresenter extends Presenter<FacebookToggleLayout> {
	private UserManager mUserManager;
	private FacebookManager mFacebookManager;

	/**
	 * Any login-state broadcast simply re-reads the token; the intent contents are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyLoginState();
		}

	};

	@Override
	protected void onViewAttached(@NonNull FacebookToggleLayout view) {
		super.onViewAttached(view);
		mUserManager = DataProviders.from(view.getContext()).get(UserManager.class);
		mFacebookManager = DataProviders.from(view.getContext()).get(FacebookManager.class);

		mUserManager.subscribeOnLogin(mReceiver);

		notifyLoginState();
	}

	@Override
	protected void onViewDetached() {
		// Must match the subscription made in onViewAttached, or the receiver stays registered
		// after detach.
		mUserManager.unsubscribeOnLogin(mReceiver);
		super.onViewDetached();
	}

	private void notifyLoginState() {
		if (getView() == null) {
			return;
		}

		AccessToken token = mUserManager.getToken();
		// A token whose access lifetime has passed shows as logged out, even if its refresh token
		// is still good.
		getView().showLoginState(token.isValid());
	}

	public void requestLogin() {
		if (getView() == null) {
			return;
		}

		if (ConnectivityUtils.hasNetworkConnection(getView().getContext())) {
			Intent intent = new Intent(getView().getContext(), FacebookLoginActivity.class);
			getView().getContext().startActivity(intent);

		} else {
			// Offline, redrawing from the token puts the switch back to the real state instead of
			// leaving it on.
			notifyLoginState();
		}
	}

	public void requestLogout() {
		if (getView() == null) {
			return;
		}

		mUserManager.logout(getView().getContext());
		mFacebookManager.logout(getView().getContext());
	}
}
