/*
 * A FavoriteButton variant that switches its image to the coloured heart drawable once inflation
 * finishes; init reads neither the context nor the attributes.
 */
package com.briterio.performers.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.performers.R;

public class ColoredFavoriteButton extends FavoriteButton {

	public ColoredFavoriteButton(@NonNull Context context) {
		super(context);
		init(context, null);
	}

	public ColoredFavoriteButton(@NonNull Context context, @NonNull AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Applied after the parent's inflation step has run.
		setImageResource(R.drawable.ico_heart_color);
	}
}
