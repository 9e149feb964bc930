/*
 * Hosts the Facebook login flow for a presenter kept in a static field. The presenter is attached
 * on create, detached on destroy, and receives every activity result. When the activity finishes,
 * the outcome goes to a one-shot static callback, decided by whether the user manager now holds a
 * valid token.
 */
package com.briterio.facebookconnect.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.facebookconnect.R;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.facebookconnect.presenter.FacebookLoginPresenter;

/**
 * Empty Activity which only purpose is to run the Facebook login: the presenter starts it on
 * attach, the Facebook result comes back through onActivityResult, and the presenter finishes
 * the activity on every outcome.
 */
public class FacebookLoginActivity extends Activity {

    /**
     * Static, like the presenter, so it survives the login round trip; told the outcome once,
     * when the activity finishes (e.g. FacebookIdentityProvider).
     */
    @Nullable
    public static UserManager.LoginCallback loginCallback;

    /**
     * Static, so the same presenter instance serves every launch of this activity.
     */
    private static FacebookLoginPresenter mPresenter = new FacebookLoginPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, hence before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbconnect_activity_login);

        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching on destroy keeps the static presenter from holding on to a finished activity.
        mPresenter.attachView(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // The callback is cleared before it is called, so a second finish reports nothing, and a
        // callback that starts a new login can set a fresh one.
        final UserManager.LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            // The presenter finishes on success and on every failure; the stored token tells which.
            if (DataProviders.from(this).get(UserManager.class).getToken().isValid()) {
                callback.onComplete();
            } else {
                callback.onError(null);
            }
        }
    }
}
