/*
 * Provides a settings row with a switch that logs in to or out of Spotify through a settings
 * presenter shared by all instances. The presenter is bound while the view is attached to a window
 * and pushes the login state back through showLoginState. User toggles go through
 * onCheckedChanged, which needs a network connection; without one, the switch is turned back and a
 * snackbar is shown.
 */
package com.briterio.spotify.view.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.util.StyleUtil;
import com.briterio.base.view.BriterioSnackbar;
import com.briterio.spotify.R;
import com.briterio.spotify.presenter.settings.SpotifySettingsPresenter;

public class SpotifyToggleLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    SwitchCompat btnSpotify;

    /**
     * Static, so a later-attached layout replaces the view bound by an earlier one, and detaching
     * any layout clears the binding.
     */
    private static SpotifySettingsPresenter mPresenter = new SpotifySettingsPresenter();

    public SpotifyToggleLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public SpotifyToggleLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mPresenter.attachView(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The switch and title come from the inflated child layout, so they can only be looked up
        // once inflation has finished.
        btnSpotify = findViewById(R.id.btnToggle);

        btnSpotify.setOnCheckedChangeListener(this);
        // Tapping the title toggles the switch, which runs onCheckedChanged just as a tap on the
        // switch would.
        findViewById(R.id.txtTitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSpotify.toggle();
            }
        });

        // Each colour is read from the background attribute of a style and falls back to the brand
        // colour if that style does not set it.
        int thumbColorOff = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_off_tint, android.R.attr.background, getResources().getColor(R.color.main_brand_color));
        int trackColorOff = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_tint, android.R.attr.background, getResources().getColor(R.color.main_brand_color));

        int defaultColor = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_button, android.R.attr.background, getResources().getColor(R.color.main_brand_color));

        // A ColorStateList returns the colour of the first matching state set, so index 0 is the
        // unchecked entry and index 1 the checked one.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // off
                new int[] { android.R.attr.state_checked}, // on
        };

        // The thumb keeps one colour in both states, while the track changes between its off and
        // on tints.
        int[] thumbColors = new int[] {
                defaultColor,
                defaultColor,
        };
        int[] trackColors = new int[] {
                thumbColorOff,
                trackColorOff,
        };

        ColorStateList thumbColorStates = new ColorStateList(states, thumbColors);
        ColorStateList trackColorStates = new ColorStateList(states, trackColors);

        btnSpotify.setThumbTintList(thumbColorStates);
        btnSpotify.setTrackTintList(trackColorStates);
    }

    public void showLoginState(boolean isLoggedIn) {
        // Removing the listener while the state is set stops a presenter-driven update from being
        // read as a user toggle and sending a new login or logout request.
        btnSpotify.setOnCheckedChangeListener(null);
        btnSpotify.setChecked(isLoggedIn);
        btnSpotify.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ConnectivityUtils.hasNetworkConnection(buttonView.getContext())) {
            // Turns the switch back to its previous state and returns before any presenter call,
            // so nothing is requested while offline.
            buttonView.setChecked(!isChecked);
            BriterioSnackbar.showInternetSnackBar(buttonView);

            return;
        }
        if (isChecked) {
            mPresenter.requestLogin();
        } else {
            mPresenter.requestLogout();
        }
    }
}
