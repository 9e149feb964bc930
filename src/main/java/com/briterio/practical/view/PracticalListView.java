/*
 * A vertical RecyclerView that lists practicals from a cursor-backed collection. setCollection
 * wraps the collection in a bindable adapter that inflates practical_li_item for each row, and
 * registers this view as the click listener. A click then either runs the practical's own link
 * action or opens a practical URI built by the app. setCollection must be called before any item
 * can be clicked, since onItemClicked reads mCollection.
 */
package com.briterio.practical.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter;
import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.practical.R;
import com.briterio.practical.model.entity.Practical;

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

/**
 * The list view to show a collection of practicals.
 */
public class PracticalListView extends RecyclerView implements BindableRecycleViewAdapter.ItemClickListener {

private CursorCollection<Practical> mCollection;
private BindableRecycleViewAdapter<Practical> mAdapter;
private LinearLayoutManager mLayoutManager;

public PracticalListView(@NonNull Context context) {
	super(context);
	init(context, null);
}

public PracticalListView(@NonNull Context context, @NonNull AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs);
}

private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
	// A vertical, non-reversed layout with slide-down animations is set once at construction,
	// independent of any collection.
	mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
	setLayoutManager(mLayoutManager);

	setItemAnimator(new SlideInDownAnimator());
}

public void setCollection(@NonNull CursorCollection<Practical> collection) {
	mCollection = collection;
	// Each call builds a fresh adapter, so swapping collections replaces the previous adapter and
	// its click registration.
	mAdapter = new BindableRecycleViewAdapter<>(getContext(), R.layout.practical_li_item, mCollection);
	mAdapter.setItemClickListener(this);
	setAdapter(mAdapter);
}

@Nullable
public CursorCollection<Practical> getCollection() {
	return mCollection;
}

@Override
public void onItemClicked(@NonNull Object source, int position) {
	CoreApp app = CoreApp.from(getContext());
	// A null item at the clicked position is ignored and nothing opens.
	Practical practical = mCollection.getItem(position);

	if (practical != null) {
		// A link on the practical takes priority over the default detail route.
		if (practical.link != null) {
			practical.link.executeAction(getContext(), null);
		} else {
			// For example, a practical with id 42 opens the path "practical/42" on the app's base
			// URI.
			Uri uri = app.getUriBuilder()
					.setPath("practical/" + practical.id)
					.build();

			app.open(getContext(), uri, null);
		}
	}
}
}
