/*
 * Shows one stage header cell: a colour indicator and the stage name, bound from a Stage.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.performers.model.database.entity.Stage;
import com.briterio.schedule.R;

public class StageView extends FrameLayout implements IBindableView<Stage>
{
	View indicator;
	TextView txtTitle;

	public StageView(@NonNull Context context)
	{
		super(context);
		init(context, null);
	}

	public StageView(@NonNull Context context, @NonNull AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(@NonNull Context context, @Nullable AttributeSet attrs)
	{

	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		indicator = ButterKnife.findById(this, R.id.indicator);
		txtTitle = ButterKnife.findById(this, R.id.txt_title);
	}

	@Override
	public void bind(@NonNull Stage data)
	{
		// Uses the stage's colour string or, if empty, the brand colour; Color.parseColor throws
		// IllegalArgumentException on an unrecognised string.
		indicator.setBackgroundColor(!TextUtils.isEmpty(data.color) ? Color.parseColor(data.color) : getResources().getColor(R.color.main_brand_color));
		// The name must be non-null; surrounding whitespace is trimmed before display.
		txtTitle.setText(data.name.trim());
	}
}
