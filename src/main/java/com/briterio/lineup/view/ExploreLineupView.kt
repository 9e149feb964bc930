/*
 * Shows artists as a grid whose first cell has its own span width, and opens an artist's page when
 * a cell is tapped. Construction reads the configuration, then sets up the grid, the animator and
 * the bottom inset padding. setCollection must then copy the cursor's non-null artists into
 * artistList and build the adapter over them. onItemClicked uses that list, which is in adapter
 * order, to turn a click position into an artist id.
 */
package com.briterio.lineup.view

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.CursorCollection

import com.briterio.base.Configuration
import com.briterio.base.ConfigurationProvider
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.lineup.R
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.view.ArtistView
import com.briterio.performers.view.ArtistViewArtistData
import com.briterio.performers.view.ArtistViewData

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class ExploreLineupView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {

    private var mLayoutManager: GridLayoutManager? = null
    private var mAdapter: BindableRecycleViewAdapter<ArtistViewData>? = null
    val config: Configuration
    /**
     * Holds the same non-null artists in the same order as the adapter's items, so a click
     * position indexes it directly; it stays empty until setCollection runs.
     */
    private var artistList: List<Artist> = listOf()

    constructor(context: Context) : super(context) { init(context, null) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context, attrs) }

    /**
     * Kotlin runs this block after the super constructor and before each secondary constructor's
     * body, so config is set when init() reads the span settings.
     */
    init {
        config = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Lets rows scroll under the bottom padding added for the system window inset instead of
        // being cut off at it.
        clipToPadding = false
        mLayoutManager = GridLayoutManager(context, config.exploreLineupStyle.totalSpan)
        // Position 0 takes headerSpan and every other position takes itemSpan; with totalSpan 2,
        // headerSpan 2 and itemSpan 1, the first item fills a row and the rest go two per row.
        mLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) config.exploreLineupStyle.headerSpan else config.exploreLineupStyle.itemSpan
            }
        }
        setLayoutManager(mLayoutManager)
        itemAnimator = SlideInDownAnimator()

        if (Build.VERSION.SDK_INT >= 20) {
            // Bottom padding = initial bottom padding plus the system window inset
            Insetter.setOnApplyInsetsListener(this, object : OnApplyInsetsListener {
                override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                    // Adding to the initial padding rather than the current one keeps repeated
                    // inset passes from stacking the inset again and again.
                    setPadding(paddingLeft, paddingTop, paddingRight, insets.systemWindowInsetBottom +
                            initialState.paddings.bottom)
                }
            })

            // Asks for an inset pass now so the padding is applied without waiting for the next
            // one.
            requestApplyInsets()
        }
    }

    /* -- Setters -- */

    override fun getLayoutManager(): GridLayoutManager? {
        return mLayoutManager
    }

    fun setCollection(collection: CursorCollection<Artist>) {
        val artists = mutableListOf<Artist>()
        // Rows whose getItem returns null are skipped, so after a null row an adapter position is
        // lower than the matching cursor index.
        for (i in 0 until collection.size()) {
            collection.getItem(i)?.let {
                artists.add(it)
            }
        }

        artistList = artists

        // Each call builds a fresh adapter over the copied list and replaces any earlier one.
        mAdapter = object : BindableRecycleViewAdapter<ArtistViewData>(
                context,
                R.layout.performers_view_stagedetail_artist,
                ArrayListObservable(artists.map { ArtistViewArtistData(it) })
        ) {
            override fun onCreateView(viewType: Int, inflater: LayoutInflater, viewGroup: ViewGroup): View {
                val view = super.onCreateView(viewType, inflater, viewGroup)
                val heightDp = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration.exploreLineupItemHeight.heightDp
                val params = view.layoutParams
                // The configured height in dp is turned into pixels for the screen density and set
                // on every inflated cell, e.g. 100 dp at a density of 2 gives 200 px.
                params.height = ScreenUtils.dp2px(context, heightDp.toFloat()).toInt()
                view.layoutParams = params
                return view
            }
        }.apply {
            setItemClickListener(this@ExploreLineupView)
        }

        setAdapter(mAdapter)
    }

    override fun onItemClicked(clickedView: Any, position: Int) {
        var bundle: Bundle? = null

        // Only ArtistView clicks navigate; the bundle stays null, meaning no shared-element
        // transition, unless the context is an Activity on API 21 or later.
        if (clickedView is ArtistView) {
            if (context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val p0 = Pair<View, String>(clickedView, "artistview")
                // The favourite button joins the transition as a second shared element only when
                // the view has one.
                if (clickedView.favoriteBtn != null) {
                    val p1 = Pair<View, String>(clickedView.favoriteBtn, "favoritebutton")
                    bundle = ActivityOptions.makeSceneTransitionAnimation(context as Activity, p0, p1).toBundle()
                } else {
                    bundle = ActivityOptions.makeSceneTransitionAnimation(context as Activity, p0).toBundle()
                }
            }

            val coreApp = CoreApp.from(context)
            // The position indexes artistList, which matches the adapter's order, to build the
            // artists/<id> address tagged with tracking=artists.
            coreApp.open(context, coreApp.uriBuilder
                    .setPath("artists/${artistList[position].id}")
                    .setParam("tracking", "artists")
                    .build(), bundle)
        }
    }

}
