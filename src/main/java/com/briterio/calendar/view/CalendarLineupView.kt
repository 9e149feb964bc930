/*
 * Shows a vertical, scrollable list of performances taken from a cursor collection, one artist row
 * each. Row height comes from the configured lineup item height, and each row is labelled with its
 * start date. setCollection copies the non-null cursor rows into a list, wraps each as
 * ArtistViewPerformanceData and installs an adapter whose positions match that list. A tap comes
 * back through onItemClicked, which reads the performance at that position and opens its artist,
 * sharing the row as a transition element where the platform allows.
 */
package com.briterio.calendar.view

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
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.CursorCollection

import com.briterio.base.ConfigurationProvider
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.calendar.R
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.view.ArtistView
import com.briterio.performers.view.ArtistViewData
import com.briterio.performers.view.ArtistViewPerformanceData

import dev.chrisbanes.insetter.Insetter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class CalendarLineupView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Start dates are shown as short day name, day of month, short month name and year in the
     * device locale.
     */
    private val dateFormat = SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault())

    var collection: CursorCollection<Performance>? = null
        private set

    val config = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration

    /**
     * Called from both constructors; turning clipToPadding off lets rows scroll into the bottom
     * padding added for system insets.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        this.clipToPadding = false

        layoutManager = LinearLayoutManager(context)
        itemAnimator = SlideInDownAnimator()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Bottom padding becomes the system window bottom inset plus the view's starting
            // bottom padding, e.g. a 48 px inset and 16 px padding give 64 px; basing it on
            // initialState keeps repeated inset passes from stacking.
            Insetter.setOnApplyInsetsListener(this) { view, insets, initialState ->
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), insets.systemWindowInsetBottom + initialState.paddings.bottom)
            }
            requestApplyInsets()
        }
    }

    /**
     * Each call builds a fresh list and adapter, so rows from an earlier collection are not kept.
     */
    fun setCollection(collection: CursorCollection<Performance>) {
        this.collection = collection

        val performances = mutableListOf<Performance>()
        val count = collection.size()

        // Null cursor items are skipped, so list positions can differ from cursor positions: with
        // three rows where row 1 is null, cursor row 2 shows at position 1.
        for (idx in 0 until count) {
            collection.getItem(idx)?.let {
                performances.add(it)
            }
        }

        // Create a view model bindable collection
        val viewDataCollection = ArrayListObservable<ArtistViewData>(
                performances.map { ArtistViewPerformanceData(it) }
        )

        val adapter = object : BindableRecycleViewAdapter<ArtistViewData>(
                context,
                R.layout.calendar_view_performance,
                viewDataCollection) {

            override fun onCreateView(viewType: Int, inflater: LayoutInflater, viewGroup: ViewGroup): View {
                val view: View = super.onCreateView(viewType, inflater, viewGroup)
                val config = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration
                // Item height comes from the configured lineup item height
                val lineupItemHeight = config.lineupItemHeight

                with(view.layoutParams) {
                    // Height is set when a row view is created, so recycled rows keep the height
                    // they were created with.
                    this.height = ScreenUtils.dp2px(context, lineupItemHeight.heightDp.toFloat()).toInt()
                    view.layoutParams = this
                }

                return view
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)

                // Looks up by list position, so the date shown is this row's own.
                performances.getOrNull(position)?.let {
                    val dateString = dateFormat.format(Date(it.startMillis))
                    // If the row layout has no txt_info view, no date is shown.
                    holder.itemView.findViewById<TextView>(R.id.txt_info)?.text = dateString
                }
            }
        }

        // Row taps are routed to onItemClicked below.
        adapter.setItemClickListener(this)

        this.adapter = adapter
    }

    override fun onItemClicked(`object`: Any, position: Int) {
        // Only ArtistView clicks open anything; other clicked objects are ignored.
        if (`object` is ArtistView) {
            var transition: Bundle? = null

            // A shared-element transition needs an Activity context and API 21 or later; otherwise
            // transition stays null and the artist opens without one.
            if (context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val p1 = Pair.create(`object` as View, "artistview")

                // The favourite button is shared only when the row has one; otherwise just the row
                // is passed.
                val p2 = `object`.favoriteBtn?.let {
                    Pair.create<View, String>(it, "favoritebutton")
                }

                transition = if (p2 == null)
                    ActivityOptions.makeSceneTransitionAnimation(context as Activity, p1)
                            .toBundle()
                else
                    ActivityOptions.makeSceneTransitionAnimation(
                            context as Activity,
                            p1,
                            p2)
                            .toBundle()
            }


            val app = CoreApp.from(context)
            // The tapped row's own performance, by list position, since null cursor rows are left out.
            val performance = ((adapter as BindableRecycleViewAdapter<*>).collection!!.getItem(position) as ArtistViewPerformanceData).performance
            // Opens the artist's path with the performance id and source as tracking parameters,
            // e.g. artist_id 42 and id 7 give path artists/42 with tracking.id=7 and
            // tracking=calendar.
            app.open(
                    context,
                    app.getUriBuilder().setPath("artists/" + performance.artist_id).setParam("tracking.id", performance.id.toString()).setParam("tracking", "calendar").build(),
                    transition)
        }
    }
}
