/*
 * Shows the streaming player for one playlist whose id arrives in the fragment arguments. The
 * player view is wired up in onViewCreated, and the stream service presenter is started on each
 * resume and stopped on each pause. MusicStreamPresenter is shared between the pieces: it gets
 * track events from the player view and data updates from the service presenter, and it is
 * attached to the fragment while resumed. The toolbar title is worked out after the service
 * presenter starts, so the current playlist's title can win.
 */
package com.briterio.musicplayer.streaming.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updatePadding
import com.briterio.base.CoreApp
import com.briterio.base.view.CoreFragment
import com.briterio.musicplayer.MusicPlayerStreamFactory
import com.briterio.musicplayer.R
import com.briterio.musicplayer.model.MusicStreamPresenter
import com.briterio.musicplayer.streaming.presenters.MusicStreamPlayerServicePresenter
import com.briterio.musicplayer.view.BasePlayerView
import dev.chrisbanes.insetter.Insetter

class MusicStreamFragment : CoreFragment(R.layout.music_radio_streaming_activity) {

    // members
    private val mPresenter = MusicStreamPresenter()
    /**
     * Created on the first resume and reused after that; onPause stops it but keeps the instance.
     */
    private var streamPlayerServicePresenter: MusicStreamPlayerServicePresenter? = null
    /**
     * Read from the arguments in onCreate. startUpPresenter force-unwraps it, so the fragment has
     * to be built with a playlist id, as createForPlaylist does.
     */
    private var playlistId: String? = null
    private var mView: BasePlayerView? = null


    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        playlistId = arguments?.getString(KEY_PLAYLIST_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mView = view.findViewById(R.id.player)
        // Track events from the player view go to the shared MusicStreamPresenter.
        mView!!.setTrackListener(mPresenter)

        // Push the toolbar content below the status bar.
        Insetter.setOnApplyInsetsListener(view) { v, insets, _ ->
            val viewGroup = v.findViewById<ViewGroup>(R.id.toolbar)
            // With fitsSystemWindows off, the toolbar does not apply insets by itself, so the top
            // inset is added only once, as padding.
            viewGroup.fitsSystemWindows = false
            viewGroup.updatePadding(top = insets.systemWindowInsetTop)
        }

        // Asks for an inset pass so the listener also runs when insets were dispatched before it
        // was set.
        view.requestApplyInsets()

    }

    override fun onResume() {
        super.onResume()
        // Starting the presenter first lets updateToolbarTitle read the current playlist from it.
        startUpPresenter()
        updateToolbarTitle(context!!)

        mPresenter.attachView(this)
    }

    override fun onPause() {
        // Undoes onResume in reverse order: the view is detached first, then the service presenter
        // is stopped.
        mPresenter.attachView(null)

        shutdownPresenter()
        super.onPause()
    }

    // endregion

    // region onTake / onDrop                               │ ┏


    private fun startUpPresenter() {

        if(streamPlayerServicePresenter == null)
            streamPlayerServicePresenter = MusicStreamPlayerServicePresenter()

        // The listener is set before onCreate, and the playlist id before onTakeView. On every
        // resume, onCreate runs again on the same instance.
        streamPlayerServicePresenter!!.apply {
            setDataUpdatedListener(mPresenter)
            onCreate(this@MusicStreamFragment.context!!)
            setPlaylistId(this@MusicStreamFragment.playlistId!!)
            onTakeView(this@MusicStreamFragment.mView)
        }

    }

    private fun shutdownPresenter() {

        streamPlayerServicePresenter?.onStop()

    }

    // endregion                                            │ ┛


    // region updateToolbarTitle                            │ ┏

    private fun updateToolbarTitle(context: Context) {

        // Determine toolbar title
        var foundTitle = if (playlistId == null) {
            null
        } else {
            // Null when the presenter has no current playlist yet, so the fallbacks below apply.
            streamPlayerServicePresenter?.getCurrentPlaylist()?.title
        }

        // The module's stream factory supplies a title only when the playlist gave none.
        val streamFactory = CoreApp.from(context).getModuleFeature("com.briterio.musicplayer", MusicPlayerStreamFactory::class.java)
        if (foundTitle == null && streamFactory != null) {
            foundTitle = streamFactory.getTitle(context)
        }

        // Set toolbar title
        view?.let { view ->

            val toolbarTitle = view.findViewById<TextView>(R.id.txt_toolbar_title)
            if (toolbarTitle != null) {
                // Fallback order: playlist title, then the factory title, then the "nav_title"
                // argument, then the app name.
                toolbarTitle.text = foundTitle
                        ?: arguments?.getString("nav_title")
                        ?: getString(R.string.applicationName)
            }
        }
    }

    // endregion                                            │ ┛


    companion object {

        private const val KEY_PLAYLIST_ID = "playlist_id"

        /**
         * Create a new instance of the fragment for the given playlist.
         */
        fun createForPlaylist(playlistId: String): MusicStreamFragment {

            val fragment = MusicStreamFragment()

            val args = Bundle()

            // onCreate reads this id back under the same key.
            args.putString(KEY_PLAYLIST_ID, playlistId)

            fragment.arguments = args

            return fragment
        }

    }
}
