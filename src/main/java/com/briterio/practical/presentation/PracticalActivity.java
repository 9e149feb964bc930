/*
 * Shows one level of the practical tree. It loads the children of the id in the intent, and ORPHAN
 * selects the roots. With children it shows a list. With none it renders the entry's body, or it
 * runs the entry's link or opens credits and then closes. The list view's cursor collection is
 * closed in onDestroy.
 */
package com.briterio.practical.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreDetailActivity;
import com.briterio.credits.view.CreditsActivity;
import com.briterio.practical.R;
import com.briterio.practical.model.entity.Practical;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.practical.view.PracticalListView;
import com.briterio.webview.view.RichTextWebView;

public class PracticalActivity extends CoreDetailActivity {

	PracticalListView listView;

	RichTextWebView detailView;
	
	View mRootView;
	
	private Practical mData;
	private boolean mIsList = false;

	/* ================================
	 * LIFECYLE
	 * =====================================*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing "id" extra gives ORPHAN, which selects the root entries and marks the screen
		// as top level.
		int practicalId = getIntent().getIntExtra("id", Practical.ORPHAN);
		mIsTopLevel = (practicalId == Practical.ORPHAN);
		setContentView(R.layout.practical_activity);
		CursorCollection<Practical> practicals = DataProviders.from(this).get(PracticalDataProvider.class).getChildren(practicalId);

		// A null collection ends the activity before the layout's views are looked up.
		if (practicals == null) {
			finish();
			return;
		}

		// An empty cursor is closed here because only list mode hands the collection to the list
		// view, and onDestroy closes it from there.
		if (practicals.size() == 0) {
			practicals.close();
			mIsList = false;
		} else {
			mIsList = true;
		}

		mData = DataProviders.from(this).get(PracticalDataProvider.class).find(String.valueOf(practicalId));

		mRootView = ButterKnife.findById(this, R.id.root_view);
		listView = (PracticalListView) ButterKnife.findById(this, R.id.listview);
		detailView = (RichTextWebView) ButterKnife.findById(this, R.id.detailView);

		listView.setVisibility(mIsList ? View.VISIBLE : View.GONE);
		detailView.setVisibility(!mIsList ? View.VISIBLE : View.GONE);

		// The toolbar falls back to pages_title whenever find returns null for the id.
		if (mData != null) {
			setToolbarTitle(mData.title);
		} else {
			setToolbarTitle(getString(R.string.pages_title));
		}

		// This applies only to a leaf entry that has a link. The activity runs the link and
		// closes. If executeAction throws, the exception is swallowed and the entry is displayed
		// normally.
		if (!mIsList && mData != null && mData.link != null) {
			try {
				mData.link.executeAction(this, null);
				finish();
				return;
			} catch (Exception e) {}
		}
		
		// This is the same credits rule as NavigationManager.getIntent. finish() does not return,
		// so the rest of onCreate still runs after CreditsActivity starts.
		if (mData != null &&
			!TextUtils.isEmpty(mData.title) &&
			mData.title.toLowerCase().contains("credits") &&
			TextUtils.isEmpty(mData.body)) {
			
			Intent intent = new Intent(this, CreditsActivity.class);
			startActivity(intent);
			finish();
		}

		if (mIsList) {
			listView.setCollection(practicals);
		} else {
			if (mData != null && mData.body != null) {
				detailView.bind(mData.body);
			}
		}

		// With exactly one child, mIsTopLevel is cleared and the activity finishes right after
		// binding.
		if (practicals.size() == 1) {
			mIsTopLevel = false;
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume re-announces the practical menu item. Analytics records an empty id and
		// title for a list, and the entry's id and title for a detail page.
		CoreApp.from(this).announceMenuitemChange("com.briterio.practical");
		if (mIsList) {
			Analytics.getAnalytics().trackPracticalView("", "");
		} else if (mData != null) {
			Analytics.getAnalytics().trackPracticalView(mData.getId(), mData.title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover an onCreate that finished before the views were bound.
		if (listView != null && listView.getCollection() != null) {
			listView.getCollection().close();
		}
	}
}
