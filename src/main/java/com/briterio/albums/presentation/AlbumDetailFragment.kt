/*
 * Shows one stored album as a list or a three-column grid of its items, and opens a tapped item in
 * an image or web viewer. onViewCreated loads the album through AlbumDataProvider from the id
 * argument and leaves the screen if none is found. Otherwise it sets the title, layout, adapter
 * and inset padding. The album kept in model is read later by the adapter, onResume and
 * onItemClicked.
 */
package com.briterio.albums.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.ui.widget.NoveTextView
import co.selrania.android.ui.widget.SpaceItemDecoration

import com.briterio.albums.R
import com.briterio.albums.model.AlbumLayoutType
import com.briterio.albums.model.entity.Album
import com.briterio.albums.model.entity.AlbumItem
import com.briterio.albums.model.layoutType
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.albums.view.AlbumItemListItem
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.ImageViewActivity
import com.briterio.webview.view.WebviewActivity

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener

class AlbumDetailFragment : CoreFragment(R.layout.albums_fragment_detail), BindableRecycleViewAdapter.ItemClickListener {

    companion object {
        const val ARG_ALBUM_ID = "albumId"
    }
    /**
     * Null until onViewCreated loads it, and stays null when no album matched; the callbacks below
     * then fall back to empty strings or return early.
     */
    private var model : Album? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val provider = DataProviders.from(this).get(AlbumDataProvider::class.java)
        // Missing arguments give null and a missing key gives -1; both are still passed to
        // getAlbum.
        val id     = arguments?.getInt(ARG_ALBUM_ID, -1)
        this.model = provider.getAlbum(id)

        // Without an album there is nothing to show, so the fragment asks the activity to go back
        // and skips all setup.
        if (this.model == null) {
            activity?.onBackPressed()
            return
        }

        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title).text = model?.name

        // Grid albums use three columns with 2dp gaps; other layouts get one column with 8dp gaps.
        if (model?.layoutType == AlbumLayoutType.Grid) {
            requireView().findViewById<RecyclerView>(R.id.listview).layoutManager = GridLayoutManager(context, 3)
            requireView().findViewById<RecyclerView>(R.id.listview).addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(context!!, 2f).toInt()))
        }
        else {
            requireView().findViewById<RecyclerView>(R.id.listview).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.listview).addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(context!!, 8f).toInt()))
        }

        setCollection(model?.items ?: listOf())

        // The toolbar stops fitting system windows itself because the inset listener below pads
        // it.
        requireView().findViewById<Toolbar>(R.id.toolbar)?.fitsSystemWindows = false
        // Read once, before any inset is applied, so it holds the layout's own padding.
        val listInitialPaddingBottom = requireView().findViewById<RecyclerView>(R.id.listview).paddingBottom
        Insetter.setOnApplyInsetsListener(view, OnApplyInsetsListener { view, insets, _ ->
            requireView().findViewById<Toolbar>(R.id.toolbar)?.updatePadding(
                top = insets.systemWindowInsetTop
            )
            // Adds the bottom inset to the list's initial bottom padding, so each new inset pass
            // replaces the padding rather than adding to it again.
            requireView().findViewById<RecyclerView>(R.id.listview).updatePadding(
                bottom = insets.systemWindowInsetBottom + listInitialPaddingBottom
            )
        })
    }

    private fun setCollection(collection: List<AlbumItem>) {
        val adapter = object : BindableRecycleViewAdapter<AlbumItem>(context!!, R.layout.albums_li_item_detail, ArrayListObservable(collection)) {

            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
                // Pushes the album's layout type into each row view before the base class binds
                // the item, so the row has it during binding.
                val layoutType = model?.layoutType
                if (layoutType != null) {
                    (viewHolder.itemView as? AlbumItemListItem)?.albumLayoutType = layoutType
                }
                super.onBindViewHolder(viewHolder, i)
            }

        }
        adapter.setItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.listview).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Missing album fields are sent as empty strings.
        Analytics.getAnalytics().trackAlbumDetailView(model?.name ?: "", model?.id ?: "")
    }

    override fun onItemClicked(view: Any, position: Int) {
        val album    = model ?: return
        val items    = album.items ?: return
        // Returns quietly when the album, its items or the tapped entry is null.
        val item     = items[position] ?: return

        // The reported type prefers the video's own type, then the item's type, then an empty
        // string.
        Analytics.getAnalytics().trackAlbumItemSelected(album.name ?: "", album.id ?: "", item.title ?: "", item.id ?: "", item.video?.type ?: item.type ?: "")

        // Any type other than "video", including null, opens the image viewer with the image set's
        // URL for Integer.MAX_VALUE.
        if (item.type != "video") {
            val url = item.imageSet?.getUrl(Integer.MAX_VALUE)
            val intent = Intent(activity, ImageViewActivity::class.java)
            intent.putExtra("URL", url)

            activity?.startActivity(intent)
        }
        else {
            // Videos open in the web view only when a URL is present.
            item.video?.url?.let { url ->
                Uri.parse(url)?.let { uri ->
                    val intent = Intent(context, WebviewActivity::class.java)
                    intent.data = uri
                    startActivity(intent)
                }
            }
        }
    }
}
