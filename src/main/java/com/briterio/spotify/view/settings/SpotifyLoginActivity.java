/*
 * Shows a title-less loading screen whose only job is to receive activity results and pass them to
 * a login presenter. The presenter is held in a static field, so every instance shares it; it is
 * bound in onCreate and unbound in onDestroy.
 */
package com.briterio.spotify.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.briterio.spotify.R;
import com.briterio.spotify.presenter.settings.SpotifyLoginPresenter;

/**
 * Empty Activity which only purpose is to receive the Spotify callback
 * and pass it on to the presenter
 */
public class SpotifyLoginActivity extends Activity {

    private static SpotifyLoginPresenter mPresenter = new SpotifyLoginPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title window feature has to be requested before content is set, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_loading);

        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        mPresenter.attachView(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }
    
}
