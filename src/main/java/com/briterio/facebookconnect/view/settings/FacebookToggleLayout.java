/*
 * A settings row whose switch turns login on and off. Inflation wires the switch and its title,
 * tints the switch from styles, and sends user flips to a presenter held in a static field, so
 * every instance shares it. The presenter calls showLoginState to set the switch without feeding
 * the change back. Attaching to and detaching from the window connect and disconnect the view.
 */
package com.briterio.facebookconnect.view.settings;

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
import com.briterio.facebookconnect.R;
import com.briterio.facebookconnect.presenter.FacebookSettingsPresenter;

public class FacebookToggleLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Because the field is static, the last attached layout is the presenter's view, and detaching
	 * any instance passes null to it.
	 */
	private static FacebookSettingsPresenter mPresenter = new FacebookSettingsPresenter();
	SwitchCompat btnFacebook;

	public FacebookToggleLayout(@NonNull Context context) {
		super(context);
		init(context, null);
	}

	public FacebookToggleLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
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

		// Expects the inflated layout to contain btnToggle and txtTitle; a missing id makes these
		// calls throw.
		btnFacebook = findViewById(R.id.btnToggle);
		btnFacebook.setOnCheckedChangeListener(this);
		findViewById(R.id.txtTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnFacebook.toggle();
			}
		});

		// Each color is read from the background attribute of a style, falling back to the brand
		// color.
		int iOffTint = StyleUtil.getColorFromStyle(getContext(),
				R.style.settings_switch_off_tint,
				android.R.attr.background,
				getResources().getColor(R.color.main_brand_color));
		int iTint = StyleUtil.getColorFromStyle(getContext(),
				R.style.settings_switch_tint,
				android.R.attr.background,
				getResources().getColor(R.color.main_brand_color));
		int iButton = StyleUtil.getColorFromStyle(getContext(),
				R.style.settings_switch_button,
				android.R.attr.background,
				getResources().getColor(R.color.main_brand_color));

		// The negative attribute matches the unchecked state, so each colors array lists its
		// unchecked color first.
		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_checked}, // unchecked
				new int[]{android.R.attr.state_checked}  // checked
		};
		int[] thumbColors = new int[]{
				iButton, iButton
		};
		int[] trackColors = new int[]{
				iOffTint, iTint
		};

		btnFacebook.setThumbTintList(new ColorStateList(states, thumbColors));
		btnFacebook.setTrackTintList(new ColorStateList(states, trackColors));
	}

	public void showLoginState(boolean isLoggedIn) {
		// Removing the listener keeps this programmatic change from triggering login or logout.
		btnFacebook.setOnCheckedChangeListener(null);
		btnFacebook.setChecked(isLoggedIn);
		btnFacebook.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!ConnectivityUtils.hasNetworkConnection(buttonView.getContext())) {
			// Offline, the flip is undone and a connectivity snackbar is shown instead of calling
			// the presenter.
			buttonView.setChecked(!isChecked);
			BriterioSnackbar.showInternetSnackBar(buttonView);
		} else {
			if (isChecked) {
				mPresenter.requestLogin();
			} else {
				mPresenter.requestLogout();
			}
		}
	}
}
