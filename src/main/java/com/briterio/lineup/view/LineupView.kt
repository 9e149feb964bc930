/*
 * Shows performances as a grid of artist cells whose first cell has its own span width, and opens
 * the performer's artist page when a cell is tapped. Construction reads the configuration and sets
 * up the grid, the animator and the bottom inset padding. setCollection then stores the cursor and
 * the showStages flag, copies the non-null performances and builds an adapter over them. Each
 * bound row shows or hides its stage text and separator by that flag. A click reads the
 * performance back from the adapter's list to build the address.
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

import androidx.core.view.isVisible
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
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.view.ArtistView
import com.briterio.performers.view.ArtistViewData
import com.briterio.performers.view.ArtistViewPerformanceData

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class LineupView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {


    /**
     * The cursor collection exactly as last passed to setCollection, null rows included; it is
     * null until then.
     */
    var collection: CursorCollection<Performance>? = null
        private set

    private var mLayoutManager: GridLayoutManager? = null
    private var mAdapter: BindableRecycleViewAdapter<ArtistViewData>? = null
    val config: Configuration
    /**
     * Read each time a row is bound, so it affects rows bound after setCollection stores it.
     */
    private var showStages: Boolean = true

    constructor(context: Context) : super(context) { init(context, null) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context, attrs) }

    /**
     * Runs after the super constructor and before each secondary constructor's body, so config is
     * set when init() builds the grid from lineupStyle.
     */
    init {
        config = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Lets rows scroll under the bottom padding added for the system window inset instead of
        // being cut off at it.
        clipToPadding = false
        mLayoutManager = GridLayoutManager(context, config.lineupStyle.totalSpan)
        // Only position 0 uses headerSpan; e.g. with totalSpan 3, headerSpan 3 and itemSpan 1, the
        // first cell takes a full row and the rest go three per row.
        mLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) config.lineupStyle.headerSpan else config.lineupStyle.itemSpan
            }
        }
        setLayoutManager(mLayoutManager)
        itemAnimator = SlideInDownAnimator()

        if (Build.VERSION.SDK_INT >= 20) {
            // Bottom padding = initial bottom padding plus the system window inset
            Insetter.setOnApplyInsetsListener(this, object : OnApplyInsetsListener {
                override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                    // Building on the initial bottom padding keeps repeated inset passes from
                    // adding the inset more than once.
                    setPadding(paddingLeft, paddingTop, paddingRight, insets.systemWindowInsetBottom +
                            initialState.paddings.bottom)
                }

            })

            // Requests an inset pass so the padding is set without waiting for the next one.
            requestApplyInsets()
        }
    }

    /* -- Setters -- */

    override fun getLayoutManager(): GridLayoutManager? {
        return mLayoutManager
    }

    fun setCollection(collection: CursorCollection<Performance>, showStages: Boolean) {
        this.collection = collection
        this.showStages = showStages

        val performances = mutableListOf<Performance>()
        // Null rows are dropped, so after one of them the adapter position no longer equals the
        // cursor index.
        for (i in 0 until collection.size()) {
            collection.getItem(i)?.let {
                performances.add(it)
            }
        }

        // A new adapter replaces any earlier one on each call, wrapping each performance in
        // ArtistViewPerformanceData.
        mAdapter = object : BindableRecycleViewAdapter<ArtistViewData>(
                context,
                R.layout.performers_view_stagedetail_artist,
                ArrayListObservable(performances.map { ArtistViewPerformanceData(it) })
        ) {
            override fun onCreateView(viewType: Int, inflater: LayoutInflater, viewGroup: ViewGroup): View {
                val view = super.onCreateView(viewType, inflater, viewGroup)
                val heightDp = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration.lineupItemHeight.heightDp
                val params = view.layoutParams
                // Converts the configured dp height to pixels for this screen, e.g. 80 dp at
                // density 3 gives 240 px.
                params.height = ScreenUtils.dp2px(context, heightDp.toFloat()).toInt()
                view.layoutParams = params
                return view
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
                // The base binding runs first; then the stage text and separator, where the layout
                // has them, are shown or hidden by showStages, and the safe calls skip any the
                // layout lacks.
                super.onBindViewHolder(holder, position, payloads)

                holder.itemView.findViewById<View>(R.id.txt_stage)?.isVisible = showStages
                holder.itemView.findViewById<View>(R.id.txt_separator)?.isVisible = showStages
            }
        }.apply {
            setItemClickListener(this@LineupView)
        }

        setAdapter(mAdapter)
    }

    override fun onItemClicked(clickedView: Any, position: Int) {
        var bundle: Bundle? = null

        if (clickedView is ArtistView) {
            // A shared-element transition is built only when the context is an Activity on API 21
            // or later; otherwise the bundle stays null and the page opens without one.
            if (context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val p0 = Pair<View, String>(clickedView, "artistview")
                // The favourite button is added as a second shared element only when the view has
                // one.
                if (clickedView.favoriteBtn != null) {
                    val p1 = Pair<View, String>(clickedView.favoriteBtn, "favoritebutton")
                    bundle = ActivityOptions.makeSceneTransitionAnimation(context as Activity, p0, p1).toBundle()
                } else {
                    bundle = ActivityOptions.makeSceneTransitionAnimation(context as Activity, p0).toBundle()
                }
            }

            val coreApp = CoreApp.from(context)
            // Looks up by adapter position in the adapter's list, which skips the cursor's null rows.
            val performance = (mAdapter!!.collection!!.getItem(position) as ArtistViewPerformanceData).performance

            // The address goes to the artist's page by artist_id, while tracking.id carries the
            // performance's own id alongside tracking=lineup.
            coreApp.open(context, coreApp.uriBuilder
                    .setPath("artists/${performance.artist_id}")
                    .setParam("tracking", "lineup")
                    .setParam("tracking.id", performance.id.toString())
                    .build(), bundle)
        }
    }

}
