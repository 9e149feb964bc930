/*
 * A list row that shows a practical's title on a button. When the button is clicked, it forwards
 * the click to the row itself, so a click on the button counts as a click on the whole item.
 */
package com.briterio.practical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.practical.R;
import com.briterio.practical.model.entity.Practical;

public class PracticalListItem extends FrameLayout implements IBindableView<Practical> {
//region Views
Button btnText;
//endregion


public PracticalListItem(@NonNull Context context) {
	super(context);
	init(context, null);
}

public PracticalListItem(@NonNull Context context, @NonNull AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs);
}

private void init(@NonNull Context context, @Nullable AttributeSet attrs) {

}

@Override
protected void onFinishInflate() {
	super.onFinishInflate();

	// The button exists only after inflation, so bind must not run on a row built in code without
	// the R.id.text child.
	btnText = ButterKnife.findById(this, R.id.text);

	btnText.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Re-dispatching to the row lets listeners attached to the item view receive clicks
			// that the button would otherwise consume.
			PracticalListItem.this.performClick();
		}
	});
}

@Override
public void bind(@NonNull Practical data) {
	// A null title is written as an empty string so that a recycled row does not keep the previous
	// practical's text.
	if (data.title != null) {
		btnText.setText(data.title.trim());
	} else {
		btnText.setText("");
	}
}

}
