/*
 * Vertical RecyclerView that lists playlists from a cursor-backed collection and opens the
 * playlist that is tapped. Both constructors run init, which installs a vertical linear layout
 * manager and a slide-in-down item animation. setCollection then stores the collection and wraps
 * it in a bindable adapter, with this view as the click listener. On a click, the item is looked
 * up again in the collection by its position, and its id becomes the path playlists/<id>, which is
 * opened through the app.
 */
package com.briterio.musicplayer.view.radio

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.CursorCollection
import com.briterio.base.CoreApp
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.musicplayer.R
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

/**
 * Shows a list of playlists.
 */
class PlaylistListView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {
    private var mLayoutManager: LinearLayoutManager? = null
    private var mAdapter: BindableRecycleViewAdapter<MusicPlaylist>? = null

    /**
     * Only set through setCollection; the owning fragment reads it so it can close the collection.
     */
    var collection: CursorCollection<MusicPlaylist>? = null
        private set

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        layoutManager = mLayoutManager
        itemAnimator = SlideInDownAnimator()
    }

    fun setCollection(collection: CursorCollection<MusicPlaylist>) {
        this.collection = collection

        // Set collection adapter
        mAdapter = BindableRecycleViewAdapter(context, R.layout.music_radio_playlist_li_item, collection)
        // Registering this view routes adapter item clicks to onItemClicked.
        mAdapter!!.setItemClickListener(this)
        adapter = mAdapter
    }

    override fun onItemClicked(`object`: Any, position: Int) {
        val app = CoreApp.from(context)

        // The passed object is ignored, and the position is resolved against the stored
        // collection; a null result opens nothing.
        val clickedObject = collection?.getItem(position)
        if (clickedObject != null) {
            // For example, a playlist with id 42 builds a URI whose path is playlists/42.
            app.open(context, app.uriBuilder.setPath("playlists/" + clickedObject.id).build(), null)
        }
    }

}
