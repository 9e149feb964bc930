/*
 * Shows sponsor entries in a vertical RecyclerView with slide-in animations and acts on taps.
 * setCollection binds the list through a bindable adapter and registers this view as its click
 * listener. onItemClicked logs linked selections for analytics and then runs the item's link
 * action.
 */
package com.briterio.sponsors.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter.ItemClickListener
import co.selrania.android.collections.collections.observable.ArrayListObservable

import com.briterio.base.analytics.Analytics
import com.briterio.sponsors.R
import com.briterio.sponsors.model.entity.Sponsors

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class SponsorsListView : RecyclerView, ItemClickListener {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        itemAnimator = SlideInDownAnimator()
    }

    /**
     * Each call builds and installs a new adapter rather than updating the old one, so the whole
     * list is rebound.
     */
    fun setCollection(collection: List<Sponsors>) {
        val rvAdapter = BindableRecycleViewAdapter<Sponsors>(
            context,
            R.layout.sponsors_li_item,
            ArrayListObservable(collection)
        )
        rvAdapter.setItemClickListener(this)

        adapter = rvAdapter
    }

    override fun onItemClicked(obj: Any, position: Int) {
        // The adapter must hand over SponsorsListItem objects here; any other type makes the cast
        // throw ClassCastException.
        val sponsor = obj as SponsorsListItem

        // Only items with a link are tracked, and a missing title is sent as an empty string.
        if (sponsor.mItemLink != null) {
            Analytics.getAnalytics().trackSponsorSelected(
                sponsor.mModel.id.toString(),
                sponsor.mModel.title ?: ""
            )
        }

        // Swallowing every exception keeps a failing link action from crashing the list.
        try {
            sponsor.mItemLink?.executeAction(context)
        } catch (e: Exception) {
            // The link action could not be executed; ignore it.
        }
    }
}
