/*
 * A section header for favorites lists that shows one string in its title text view. All four
 * constructors funnel into init, which currently does nothing. The text view is looked up in
 * onFinishInflate, so the view must come from a layout that contains txt_title, and bind can only
 * be called after inflation has finished.
 */
package com.briterio.profile.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.profile.R;

public class FavoriteSectionHeaderView extends FrameLayout implements IBindableView<String> {
private TextView mTxtHeader;

public FavoriteSectionHeaderView(@NonNull Context context) {
	super(context);
	init(context, null);
}

public FavoriteSectionHeaderView(@NonNull Context context, @NonNull AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs);
}

public FavoriteSectionHeaderView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(context, attrs);
}

/**
 * The four-argument FrameLayout constructor exists only from API 21, so this constructor is
 * limited to that level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public FavoriteSectionHeaderView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle, int defStyleRes) {
	super(context, attrs, defStyle, defStyleRes);
	init(context, attrs);
}

private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
}

@Override
protected void onFinishInflate() {
	super.onFinishInflate();

	// Until this runs, mTxtHeader is null and bind would fail.
	mTxtHeader = ButterKnife.findById(this, R.id.txt_title);
}

@Override
public void bind(@NonNull String data) {
	mTxtHeader.setText(data);
}
}
