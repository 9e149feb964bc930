/*
 * A two-column grid of albums that opens an album when a cell is clicked. init sets the grid
 * layout, a slide-in animator and an 8 dp spacing decoration. setCollection wraps a list in a new
 * bindable adapter that uses the albums_li_item layout, and it registers this view as the click
 * listener. A click builds an albums/<id> URI through the app and opens it.
 */
package com.briterio.albums.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.ui.widget.SpaceItemDecoration

import com.briterio.albums.R
import com.briterio.albums.model.entity.Album
import com.briterio.base.CoreApp

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class AlbumsListView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {

    private fun init(context: Context, attrs: AttributeSet?) {

        layoutManager = GridLayoutManager(context, 2)

        itemAnimator = SlideInDownAnimator()

        val spaceDP = 8f
        // 8 dp is converted to pixels and truncated to a whole number, so a density of 3 gives 24
        // px.
        addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(context, spaceDP).toInt()))
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Each call builds a fresh adapter and replaces the old one, so the list is swapped rather
     * than updated in place.
     */
    fun setCollection(collection: List<Album>) {
        BindableRecycleViewAdapter(context, R.layout.albums_li_item, ArrayListObservable(collection)).apply {
            setItemClickListener(this@AlbumsListView)
            adapter = this
        }
    }

    override fun onItemClicked(obj: Any, position: Int) {
        // The cast expects the clicked object to be the AlbumListItem row, and any other type
        // throws. A row with no bound model gives the path albums/null.
        val item = obj as AlbumListItem
        CoreApp.from(context).also { app ->
            app.open(context, app.uriBuilder.setPath("albums/${item.mModel?.id}").build())
        }
    }
}
