/*
 * Renders one playlist as a list row: bind looks up the child views by id, so they must already be
 * inside this layout. It loads the playlist artwork through Picasso, fills the title and subtitle
 * texts, and sets a click handler that opens the playlist's route through CoreApp. Rows may be
 * bound again with other models, and each call replaces the image request, texts and listener.
 */
package com.briterio.musicplayer.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import co.selrania.android.collections.bindable.view.IBindableView
import com.briterio.base.CoreApp
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.musicplayer.R
import com.squareup.picasso.Picasso

/**
 * Handles showing a radio playlist in a list.
 *
 */
class MusicRadioPlaylistListItem : FrameLayout, IBindableView<MusicPlaylist> {
    //region Lifecycle

    constructor (context: Context) : super(context) {
        init(context, null)
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }


    private fun init(context: Context, attrs: AttributeSet?) {
    }

    //endregion

    //region IBindableView<MusicPlaylist> implementation

    override fun bind(model: MusicPlaylist) {
        // With no 300-size image URL the bundled drawable is loaded directly; otherwise the remote
        // URL is used, with that drawable as both loading placeholder and error fallback.
        if (model.image_300 == null) {
            Picasso.with(context).load(R.drawable.img_thumbs_artist_big).into(findViewById<ImageView>(R.id.imgPlaylist))
        } else {
            Picasso.with(context)
                    .load(model.image_300)
                    .placeholder(R.drawable.img_thumbs_artist_big)
                    .error(R.drawable.img_thumbs_artist_big)
                    .into(findViewById<ImageView>(R.id.imgPlaylist))
        }

        // A null title or subtitle becomes an empty string, so a reused row does not keep an
        // earlier playlist's text.
        findViewById<TextView>(R.id.txtPlaylistTitle)?.text = model.title?.trim() ?: ""
        findViewById<TextView>(R.id.txtArtist)?.text = model.subtitle?.trim() ?: ""

        setOnClickListener {
            // The click route's path is "playlists/" plus the id, so id 42 gives playlists/42.
            CoreApp.from(context).open(context, CoreApp.from(context).uriBuilder.setPath("playlists/${model.id}").build())
        }
    }

    //endregion
}
