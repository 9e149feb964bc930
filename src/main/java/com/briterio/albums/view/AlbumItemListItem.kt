/*
 * Binds one album item, either an image or a video, into a card whose look depends on
 * albumLayoutType. bind loads the thumbnail through Picasso at half the screen width, fills in the
 * title and description, and picks a video service icon. It then shows or hides the info block and
 * play icons and sets the thumbnail aspect ratio for Grid or List. albumLayoutType is read only
 * inside bind, so it has to be set before bind is called. mModel keeps the last bound item.
 */
package com.briterio.albums.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.getDrawable
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.widget.NoveImageView

import com.briterio.albums.R
import com.briterio.albums.model.AlbumLayoutType
import com.briterio.albums.model.entity.AlbumItem
import com.squareup.picasso.Picasso

@Suppress("UNUSED_PARAMETER")
class AlbumItemListItem : FrameLayout, IBindableView<AlbumItem> {

    // region constructor

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The item is made clickable so the adapter's item click listener
        // can fire.
        isClickable = true
    }

    // endregion

    var mModel: AlbumItem? = null
    /**
     * Defaults to Grid, and a change takes effect only at the next bind.
     */
    var albumLayoutType: AlbumLayoutType = AlbumLayoutType.Grid

    override fun bind(model: AlbumItem) {
        mModel = model

        // The width hint is half the screen width in pixels; for example, a 1080 px screen asks
        // for 540. When the image set or the returned URL is null, no load is started and the
        // image view is left untouched.
        val thumbnailURL = model.imageSet?.getUrl(context, ScreenUtils.getWidthPx(context) / 2)
        if (thumbnailURL != null) {
            Picasso.with(context)
                    .load(thumbnailURL)
                    .into(findViewById<NoveImageView>(R.id.itemThumbnail))
        }

        findViewById<TextView>(R.id.itemTitle)?.text = model.title
        findViewById<TextView>(R.id.itemDescription)?.text = model.description

        val isVideoType = model.isVideoType

        val service = model.video?.type
        // "youtube" and "vimeo" use bundled icons. Any other type, including a null type when
        // there is no video, passes a name built as ico_video_ plus the type, so a missing video
        // gives "ico_video_null".
        when(service) {
            "youtube" -> findViewById<ImageView>(R.id.imgVideoIcon).setImageResource(R.drawable.ico_video_youtube)
            "vimeo" -> findViewById<ImageView>(R.id.imgVideoIcon).setImageResource(R.drawable.ico_video_vimeo)
            else -> findViewById<ImageView>(R.id.imgVideoIcon).setImageDrawable(context?.getDrawable("ico_video_${model.video?.type}"))
        }

        when(albumLayoutType) {
            AlbumLayoutType.Grid -> {
                // Grid hides the text block and the large play icon, shows the small play icon
                // only for videos, and makes the thumbnail square.
                findViewById<LinearLayout>(R.id.infoContainer)?.visibility = View.GONE
                findViewById<ImageView>(R.id.imgPlayIconBig)?.visibility = View.GONE
                findViewById<ImageView>(R.id.imgPlayIconSmall)?.visibility = if(isVideoType) View.VISIBLE else View.GONE
                findViewById<NoveImageView>(R.id.itemThumbnail).aspectRatio = 1f
            }
            AlbumLayoutType.List -> {
                // The info block is hidden only when both the title and the description are null;
                // an empty string still shows it.
                findViewById<LinearLayout>(R.id.infoContainer)?.visibility = if(model.title == null && model.description == null) View.GONE else View.VISIBLE
                findViewById<ImageView>(R.id.imgVideoIcon)?.visibility = if(isVideoType) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.imgPlayIconBig)?.visibility = if(isVideoType) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.imgPlayIconSmall)?.visibility = View.GONE
                // The ratios are 9/16 = 0.5625 for videos and 3/4 = 0.75 for other items.
                findViewById<NoveImageView>(R.id.itemThumbnail).aspectRatio = if(isVideoType) 9f/16f else 3f/4f
            }
        }
    }


}
