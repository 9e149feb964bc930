package com.briterio.practical.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.practical.model.entity.Practical;
import com.briterio.practical.model.repository.PracticalRepository;
import com.briterio.practical.model.rest.PracticalService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import retrofit.RetrofitError;

/**
 * Provide practical data
 *
 */
public class PracticalDataProvider extends DBDataProvider {
	public static final String ACTION = "com.briterio.practical.model.provider.PracticalDataProvider";
	public static final IntentFilter INTENT_FILTER;
	
	static {
		INTENT_FILTER = new IntentFilter(ACTION);
	}
	
	private PracticalService mDataService;
	
	@Override
	public void onCreate(@NonNull Context context) {
		super.onCreate(context);
		mDataService = Api.get(getContext()).create(PracticalService.class);
	}
	
	/**
	 * Get the auto generated {@link PracticalRepository} for reuse
	 *
	 * @return PracticalRepository
	 */
	@NonNull
	private PracticalRepository getPracticalRepository() {
		return getRepository(Practical.class);
	}
	
	public void sync() {
		final String festival = Api.festival(getContext());
		final String edition = Api.edition(getContext());
		final String childEdition = Api.childEdition(getContext());

		new PagedCall<Practical>() {
	
			@Override
			protected ApiResult<Practical> onCall(int page) {
				// Page 1 sends no page parameter; later pages send their number. The page size is
				// fixed at 100.
				return mDataService.getPracticalData(
					festival,
					edition,
					childEdition,
					100,
					page == 1 ? null : page);
			}
	
			@Override
			protected boolean onReceivedObject(@NonNull Practical practical, @Nullable Calendar since) {
				// Don't store deleted or unpublished practicals
				if (!TextUtils.isEmpty(practical.deleted_at) || !practical.published) {
					announceModificationDate(practical.deleted_at);
					getPracticalRepository().deleteById(practical.getId());
				} else {
					announceModificationDate(practical.modified_at);
					getPracticalRepository().addOrUpdate(practical);
				}
	
				// Check if we must keep walking the paged results
				return isDateBeforeModifiedDate(TextUtils.isEmpty(practical.deleted_at) ? practical.modified_at : practical.deleted_at, since);
			}
	
			@Override
			protected void onFailure(int pageNumber, RetrofitError error) {
				super.onFailure(pageNumber, error);
			}

			@Override
			protected void onCompleted() {
				super.onCompleted();
				// Broadcast a event that we have updated it all
				Intent intent = new Intent(ACTION);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}

		}.start(getContext(), Practical.class, "practicals");
	}
	
	
	/**
	 * Get all the practicals present
	 *
	 * @return a List of {@link Practical}
	 */
	public List<Practical> getAll() {
		return getPracticalRepository().findAll();
	}
	
	/**
	 * Fetch a single {@link Practical} by id
	 *
	 * @param id id to fetch
	 * @return the practical with the given id or null if not present
	 */
	@Nullable
	public Practical find(@NonNull String id) {
		return getPracticalRepository().findById(id);
	}
	
	/**
	 * Get all the practicals with the given parent
	 *
	 * @param parentid ID of the parent to get the the practicals of
	 * @return a CursorCollection of the practicals with the given parent
	 */
	public CursorCollection<Practical> getChildren(final int parentid) {
		
		// The parent id is matched as a string, so ORPHAN (-1) selects top-level pages.
		HashMap<String, String> attributes = new HashMap<String, String>() {{
			put("parent_id", String.valueOf(parentid));
		}};
		
		// Children are sorted by priority, and equal priorities are sorted alphabetically by
		// title.
		List<OrderBy> orderBy = new Vector<OrderBy>();
		orderBy.add(OrderBy.create("priority", Order.ASC));
		orderBy.add(OrderBy.create("title", Order.ASC));
		
		return new CursorCollection<Practical>(
				getPracticalRepository(),
				getPracticalRepository().cursorFindBy(attributes, orderBy));
	}
	
	public CursorCollection<Practical> getDefault() {
		
		// The filter value is "1" because booleans are stored as integers. Only the first
		// default-info row is used; with none, the top-level pages are returned.
		Practical defaultInfo = getPracticalRepository().select()
				.where(new EqualsFilter("is_default_info", "1"))
				.first();
		
		return getChildren(defaultInfo != null ? defaultInfo.id : Practical.ORPHAN);
		
	}
	
	/**
	 * Subscribe for changes to the PracticalProvider
	 *
	 * @param receiver receiver to subscribe
	 */
	public void subscribe(@NonNull BroadcastReceiver receiver) {
		// Receives the ACTION broadcast sent when a sync completes.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
	}
	
	
	/**
	 * Unsubscribe receiver for changes to the PracticalProvider
	 *
	 * @param receiver receiver to unsubscribe
	 */
	public void unsubscribe(@NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}
	
	
	/**
	 * Search given term in practicals
	 *
	 * @param term term to search on titles
	 * @return Collection of {@link Practical}s
	 */
	@NonNull
	public CursorCollection<Practical> search(@NonNull String term) {
		return new CursorCollection<Practical>(
				getPracticalRepository(),
				getPracticalRepository().cursorSearch(term)
		);
	}
	
	/**
	 * Remove all practical data
	 */
	public void deleteAll() {
		getPracticalRepository().deleteAll();
	}
}
