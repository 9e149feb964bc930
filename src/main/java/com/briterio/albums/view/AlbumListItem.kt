/*
 * Shows one album as a thumbnail, a name and an item count, for use as a row in an adapter-driven
 * list. onFinishInflate looks up the three child views and makes the row clickable. bind then
 * fills those views from an Album and stores the album in mModel, which the list's click handler
 * reads to get the album id.
 */
package com.briterio.albums.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView

import com.briterio.albums.R
import com.briterio.albums.model.entity.Album
import com.squareup.picasso.Picasso

@Suppress("UNUSED_PARAMETER", "unused")
class AlbumListItem : FrameLayout, IBindableView<Album> {

    // region constructor

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

    }

    private var imgView: ImageView? = null
    private var titleTextView: TextView? = null
    private var descriptionTextView: TextView? = null

    /**
     * bind relies on these lookups, so the views have to be inflated first; the safe calls skip
     * any text view that the layout lacks.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        this.imgView = findViewById(R.id.albumThumbnail)
        this.titleTextView = findViewById(R.id.albumTitle)
        this.descriptionTextView = findViewById(R.id.albumDescription)

        isClickable = true
    }

    // endregion

    var mModel: Album? = null

    override fun bind(model: Album) {
        mModel = model

        val thumbnailURL = model.image?.getUrl(context, ScreenUtils.getWidthPx(context) / 2)
        if (thumbnailURL != null) {
            Picasso.with(context)
                    .load(thumbnailURL)
                    .into(imgView)
        }

        titleTextView?.text = model.name

        // Description
        val itemCount = model.itemCount
        // A count of exactly 1 gives "1" followed by the albums_number_of_items_one string. Every
        // other count, including 0, uses the _other string, so 5 gives "5" followed by that text.
        descriptionTextView?.text =  if (itemCount == 1) {
            "$itemCount ${context.getString(R.string.albums_number_of_items_one)}"
        } else {
            "$itemCount ${context.getString(R.string.albums_number_of_items_other)}"
        }
    }

}
