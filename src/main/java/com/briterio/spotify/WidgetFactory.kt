/*
 * Builds music-feature dialogs and views from a widget name, reading options from a Bundle under
 * the EXTRA_ keys. Dialog and popup names show their UI directly and end at the final return of
 * null. Layout names inflate a view and return it, and unknown or null names also return null.
 */
package com.briterio.spotify

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.briterio.base.CoreApp
import com.briterio.base.WidgetFactory as BaseWidgetFactory
import com.briterio.musicplayer.view.ArtistWidgetView
import com.briterio.spotify.view.SpotifyPopupMenu
import com.briterio.spotify.view.SpotifyRecommendationDetailView

class WidgetFactory : BaseWidgetFactory {

    override fun init(context: Context) {

    }

    override fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View? {
        when (widget) {
            // The positive button opens the settings path built by the core app's URI builder,
            // while cancel only dismisses the dialog.
            WIDGET_MUSIC_POPUP ->
                AlertDialog
                    .Builder(context, R.style.AppDialog)
                    .setTitle(R.string.authenticate_spotify_alert_notify_title)
                    .setMessage(R.string.authenticate_spotify_alert_notify_body)
                    .setPositiveButton(R.string.general_alert_btn_ok) { dialogInterface, i ->
                        CoreApp
                            .from(context)
                            .open(
                                context,
                                CoreApp.from(context).uriBuilder.setPath("settings").build()
                            )
                    }
                    .setNegativeButton(R.string.authenticate_spotify_alert_notify_btn_cancel, null)
                    .show()

            // Both the Bundle and the parent view are required, so nothing is shown if either is
            // missing. The popup anchors to the btn_more child when one exists and to the parent
            // otherwise.
            WIDGET_MUSIC_MORE_DIALOG -> {
                if (params != null && parentView != null) {
                    val popup =
                        SpotifyPopupMenu(
                            context,
                            parentView.findViewById<View>(R.id.btn_more) ?: parentView
                        )

                    // Absent string extras stay null, and an absent playlist type defaults to 0.
                    popup.artistId = params.getString(EXTRA_ARTIST_ID, null)
                    popup.artistName = params.getString(EXTRA_ARTIST_NAME, null)
                    popup.trackId = params.getString(EXTRA_TRACK_ID, null)
                    popup.trackName = params.getString(EXTRA_TRACK_NAME, null)
                    popup.createPlaylist = params.getInt(EXTRA_PLAYLIST_TYPE, 0)
                    popup.trackingClass = params.getString(EXTRA_TRACKING_CLASS, null)

                    popup.show()
                }
            }

            // Passing false for attachToRoot applies parentView's layout params but leaves
            // attaching the view to the caller.
            WIDGET_FAVORITES -> return LayoutInflater
                .from(context)
                .inflate(R.layout.spotify_view_favoriteswidget, parentView, false)

            WIDGET_FEATURE_TOGGLE -> return LayoutInflater
                .from(context)
                .inflate(R.layout.spotify_btn_featuretoggle, parentView, false)

            // The layout root must be an ArtistWidgetView or the cast throws; the Bundle is passed
            // on even when null.
            WIDGET_ARTIST -> return (LayoutInflater
                .from(context)
                .inflate(R.layout.spotify_view_artistwidget, parentView, false) as ArtistWidgetView)
                .apply {
                    setParams(params)
                }

            // Unlike the other inflated widgets, this one is attached to parentView before it is
            // returned. Adding it again elsewhere would throw IllegalStateException, since it
            // already has a parent.
            WIDGET_ARTIST_RECOMMENDATON -> return (LayoutInflater
                .from(context)
                .inflate(R.layout.spotify_view_artistrecommendation_widget, parentView, false) as SpotifyRecommendationDetailView)
                .apply {
                    // The literal key matches EXTRA_ARTIST_NAME, and the name is null when params
                    // or the key is absent.
                    setSuggestionArtistName(params?.getString("artistName", null))
                    // Neither the music player's factory nor the card adds this one to the card's container.
                    parentView?.addView(this)
                }

            WIDGET_FEEDWIDGET -> return LayoutInflater
                .from(context)
                .inflate(R.layout.spotify_view_feedwidget, parentView, false)
        }
        return null

    }

    /**
     * The widget names are private and only matched inside build, while the EXTRA_ keys are public
     * so callers can fill the Bundle.
     */
    companion object {
        const private val WIDGET_MUSIC_POPUP = "musicpopup"
        const private val WIDGET_MUSIC_MORE_DIALOG = "musicmoredialog"
        const private val WIDGET_FAVORITES = "favorites"
        const private val WIDGET_FEATURE_TOGGLE = "featuretoggle"
        const private val WIDGET_ARTIST = "artistwidget"
        const private val WIDGET_ARTIST_RECOMMENDATON = "artistrecommendationwidget"
        const private val WIDGET_FEEDWIDGET = "feedwidget"

        const val EXTRA_ARTIST_ID = "artistId"
        const val EXTRA_ARTIST_NAME = "artistName"
        const val EXTRA_TRACK_ID = "trackId"
        const val EXTRA_TRACK_NAME = "trackName"
        const val EXTRA_PLAYLIST_TYPE = "createPlaylist"
        const val EXTRA_TRACKING_CLASS = "trackingClass"
    }
}
