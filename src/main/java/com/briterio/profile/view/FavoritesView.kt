/*
 * Shows the user's favorite performances as a list grouped under edition-day headers, built from
 * FavoritesDataProvider and EditionDataProvider when the view is created. setCollection rebuilds
 * the adapter and its groups on each call, reports the item count to the EventListener and
 * schedules a delayed scroll to the first performance playing now. onVisibilityChanged and
 * onItemClicked share the hidden and dontFlagAsHidden flags: a visibility change marks the view
 * hidden so that the next return to visible reloads the favorites, unless it follows a tap on an
 * artist, which opens the artist screen with a shared image transition.
 */
package com.briterio.profile.view

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter
import co.selrania.android.collections.bindable.adapters.grouped.Group
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.IObservableCollection
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.view.ArtistView
import com.briterio.performers.view.ArtistViewPerformanceData
import com.briterio.profile.R
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState
import java.util.Vector

class FavoritesView : RecyclerView, BindableGroupedRecycleViewAdapter.ItemClickListener {
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced by a new adapter on every setCollection call, so it holds whatever was built last.
     */
    private var adapter: BindableGroupedRecycleViewAdapter<Group<String?, IObservableCollection<ArtistViewPerformanceData>>>? = null

    // Set while hidden so the favorites get reloaded when the view becomes visible again
    private var hidden = false
    // Set when leaving to an artist detail, so returning doesn't trigger a reload
    private var dontFlagAsHidden = false

    private var listener: EventListener? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        this.layoutManager = LinearLayoutManager(context)
        setLayoutManager(this.layoutManager)

        // The !! throws if no FavoritesDataProvider is registered for this context.
        val favoritesDataProvider =
            DataProviders.from(getContext())[FavoritesDataProvider::class.java]!!
        val performances = favoritesDataProvider.favoritePerformances
        val collection = ArrayList<ArtistViewPerformanceData>(10)
        for (p in performances) {
            collection.add(ArtistViewPerformanceData(p))
        }
        collection.let { this.setCollection(it) }

        // The bottom padding is set to the system bottom inset plus the padding recorded when the
        // listener was attached, so repeated inset dispatches do not stack up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Insetter.setOnApplyInsetsListener(this, object : OnApplyInsetsListener {
                override fun onApplyInsets(
                    view: View,
                    insets: WindowInsetsCompat,
                    initialState: ViewState
                ) {
                    updatePadding(bottom = insets.systemWindowInsetBottom + initialState.paddings.bottom)
                }

            })
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Reloads only when the view becomes visible after having been flagged hidden, and clears
        // both flags so the reload happens once.
        if (visibility == View.VISIBLE && hidden) {
            hidden = false
            dontFlagAsHidden = false

            val favoritesDataProvider =
                DataProviders.from(getContext())[FavoritesDataProvider::class.java]!!
            val performances = favoritesDataProvider.favoritePerformances
            val collection = ArrayList<ArtistViewPerformanceData>(10)
            for (p in performances) {
                collection.add(ArtistViewPerformanceData(p))
            }
            collection.let { this.setCollection(it) }

        } else if (!dontFlagAsHidden) {
            // Any other change, including a first VISIBLE call while not hidden, marks the view
            // hidden unless a tap on an artist set dontFlagAsHidden.
            hidden = true
        } else {
            // Absorbs exactly one visibility change after an artist tap; the change after that
            // marks the view hidden again.
            dontFlagAsHidden = false
            hidden = false
        }

        if (listener != null) {
            // The !! relies on init having already called setCollection.
            listener!!.onAdapterCountChanged(adapter!!.itemCount)
        }
    }

    fun setCollection(collection: List<ArtistViewPerformanceData>) {
        // Header rows use the section header layout given here, and child rows use the layout from
        // getLayoutIdForViewType.
        adapter = object : BindableGroupedRecycleViewAdapter<Group<String?, IObservableCollection<ArtistViewPerformanceData>>>(
            getContext(),
            R.layout.profile_view_favorite_sectionheader
        ) {

            override fun getLayoutIdForViewType(viewType: Int): Int {
                // Every view type maps to the artist layout; header rows do not come through here.
                return when (viewType) {
                    else -> R.layout.performers_view_favorite_artist
                }
            }

            override fun getItemViewType(position: Int): Int {
                // Rows whose item is a performance are cells, and all other rows, namely the group
                // headers, are headers.
                val item = getChildItem(position)
                return if (item is ArtistViewPerformanceData) BindableGroupedRecycleViewAdapter.CELL_VIEW_TYPE else BindableGroupedRecycleViewAdapter.HEADER_VIEW_TYPE
            }
        }
        adapter!!.setItemClickListener(this)

        val groups = ArrayListObservable<Group<String?, IObservableCollection<ArtistViewPerformanceData>>>(
            Vector()
        )

        // Groups consecutive performances by edition date name. A performance with no edition date
        // is skipped, and a day that appears again after another day starts a second group with
        // the same header.
        var currentEditionDay: String? = null
        var collectionForEditionDay = ArrayList<ArtistViewPerformanceData>()

        // Position of the first performance that is playing now, scrolled to once the list is shown
        var scrollToPosition = 0
        for (performanceData in collection) {
            val p = performanceData.performance

            val editionDataProvider =
                DataProviders.from(getContext())[EditionDataProvider::class.java]!!
            val editionDate = editionDataProvider.findEditionDate(p.edition_day_id)

            if (editionDate != null) {
                if (currentEditionDay == null && !TextUtils.isEmpty(editionDate.name)) {
                    currentEditionDay = editionDate.name
                    collectionForEditionDay = ArrayList()
                }

                if (currentEditionDay != null && !TextUtils.equals(editionDate.name, currentEditionDay)) {
                    groups.add(Group(currentEditionDay, ArrayListObservable(collectionForEditionDay)))
                    currentEditionDay = editionDate.name
                    collectionForEditionDay = ArrayList()
                }

                // Only the first performance playing now is used, because the computed position is
                // always at least 1. Example: a finished group A with 3 items and 2 items already
                // in the current day give 2 + 1 for the current header, plus 3 + 1 for group A,
                // which is 7.
                if (p.isNow && scrollToPosition == 0) {
                    scrollToPosition = collectionForEditionDay.size + 1
                    for (child in groups) {
                        if (TextUtils.equals(child.header, editionDate.name)) {
                            break
                        }
                        scrollToPosition += child.childs.size + 1
                    }
                }
                collectionForEditionDay.add(performanceData)
            }
        }

        // The loop only flushes a group when the day changes, so the last day is added here.
        if (currentEditionDay != null) {
            groups.add(Group(currentEditionDay, ArrayListObservable(collectionForEditionDay)))
        }

        adapter!!.setCollection(groups)
        setAdapter(adapter)

        if (listener != null) {
            listener!!.onAdapterCountChanged(adapter!!.itemCount)
        }

        // If no performance is playing now this scrolls to position 0, the top of the list.
        postDelayed({ smoothScrollToPosition(scrollToPosition) }, 1500)
    }

    override fun onItemClicked(view: View, position: Int) {
        if (view is ArtistView) {
            // Keeps the visibility change caused by leaving for the artist screen from flagging
            // the view as hidden, so coming back does not reload.
            dontFlagAsHidden = true
            hidden = false

            var options: Bundle? = null
            // The shared image transition is used only when the context is an Activity on API 21
            // or later; otherwise options stays null and the screen opens without it.
            if (getContext() is Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val p1 = Pair<View?, String?>(view.artistImageView, "artistimage")

                    val activity = getContext() as Activity
                    val transitionOptions = ActivityOptions.makeSceneTransitionAnimation(
                        activity,
                        p1
                    )
                    options = transitionOptions.toBundle()
                }
            }

            val app = CoreApp.from(getContext())
            // The cast assumes that clicked ArtistView rows are always child rows, never headers.
            val childItem = adapter!!.getChildItem(position) as ArtistViewPerformanceData
            val p = childItem.performance
            // Opens the artists/<artist_id> route, with the performance id and "my profile" as
            // tracking parameters.
            app.open(
                getContext(),
                app!!.uriBuilder.setPath("artists/" + p.artist_id)
                    .setParam("tracking.id", p.id.toString())
                    .setParam("tracking", "my profile")
                    .build(),
                options
            )
        }
    }

    interface EventListener {
        fun onAdapterCountChanged(items: Int)
    }
}
