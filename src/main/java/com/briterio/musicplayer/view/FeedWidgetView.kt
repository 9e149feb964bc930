/*
 * Widget that plays the featured playlist in its player child view. When it is attached or becomes
 * visible, it picks a stream or feed presenter based on the playlist's streamingService, sets the
 * playlist id, hands over the view and refreshes. When it is detached or hidden, it stops the
 * presenter. The presenter lives in the companion object, so every instance of the widget shares
 * it, and the instance that started it last supplies the view.
 */
package com.briterio.musicplayer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import butterknife.ButterKnife
import com.briterio.base.model.provider.DataProviders
import com.briterio.musicplayer.R
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter
import com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter
import com.briterio.musicplayer.streaming.presenters.MusicStreamPlayerServicePresenter
import com.briterio.playlist.model.provider.PlaylistDataProvider

class FeedWidgetView : FrameLayout {

    // members
    private var mView: BasePlayerView? = null

    /**
     * Looked up again on each access; null when there is no context.
     */
    private val playlistDataProvider: PlaylistDataProvider?
        get() = if (context != null) DataProviders.from(context).get(PlaylistDataProvider::class.java) else null

    // constructors
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    // region Lifecycle

    override fun onFinishInflate() {
        super.onFinishInflate()

        mView = ButterKnife.findById(this, R.id.player)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        startUpPresenter()
    }

    // endregion

    // region onTake / onDrop                               │ ┏


    private fun startUpPresenter() {
        val dataProvider = playlistDataProvider
        val playlist = dataProvider?.getFeaturedPlaylist()
        val context = context
        if (playlist != null && context != null) {

            // pick the stream presenter or the feed presenter
            if (playlist.streamingService == "stream" && playerPresenter !is MusicStreamPlayerServicePresenter) {
                playerPresenter = MusicStreamPlayerServicePresenter()
            } else if (playerPresenter == null || playlist.streamingService != "stream" && playerPresenter !is FeedMusicPlayerServicePresenter) {
                playerPresenter = FeedMusicPlayerServicePresenter()
            }

            playerPresenter?.apply {
                // onCreate runs on every startup, even when the presenter instance is reused.
                onCreate(context)
                // Setting the playlist id comes before onTakeView, so the view and the refresh
                // load this playlist. The stream presenter gets the playlist's id, and the feed
                // presenter gets null.
                if (this is MusicStreamPlayerServicePresenter)
                    this.setPlaylistId(playlist.id)
                else if (this is FeedMusicPlayerServicePresenter)
                    this.setPlaylistId(null)

                onTakeView(this@FeedWidgetView.mView)
                // Refreshes only after the view is taken, so the loaded data reaches this widget's
                // player.
                notifyDataChanged()
            }

        }
    }

    private fun shutdownPresenter() {

        // Stops the shared presenter but keeps it, so the next startup can reuse it.
        playerPresenter?.onStop()

    }

    // endregion                                            │ ┛


    override fun onDetachedFromWindow() {
        shutdownPresenter()

        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Becoming visible runs startUpPresenter again, even if onAttachedToWindow just ran it.
        if (visibility == View.VISIBLE)
            startUpPresenter()
        else
            shutdownPresenter()
    }

    companion object {
        /**
         * Shared by all FeedWidgetView instances, so hiding or detaching any one of them stops
         * playback for all of them.
         */
        private var playerPresenter: BaseMusicPlayerServicePresenter? = null
    }

    private fun init(context: Context, attrs: AttributeSet?) {


    }
}
