package com.briterio.musicplayer.view.radio

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.musicplayer.MusicPlayerFactory
import com.briterio.musicplayer.MusicPlayerFactoryInterface
import com.briterio.musicplayer.R
import com.briterio.musicplayer.model.MusicRadioPresenter
import com.briterio.playlist.model.provider.PlaylistDataProvider
import dev.chrisbanes.insetter.Insetter

/**
 * Music radio fragment which can show either a featured playlists, or a specific playlist
 * by id.
 */
class MusicRadioFragment : CoreFragment() {



    private var mFeedPlayerPresenter: com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter? = null
    private var mPlaylist: PlaylistView? = null
    private var mView: com.briterio.musicplayer.view.BasePlayerView? = null
    private var mData: Array<MusicTrack>? = null
    private var playlistId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Absent when built by createForFeaturedPlaylist, which sets no arguments; null then means
        // the featured playlist.
        playlistId = arguments?.getString(KEY_PLAYLIST_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return CoreApp
                .from(context!!)
                .getWidget(
                        context!!,
                        "com.briterio.musicplayer",
                        "radiowidget",
                        null,
                        null
                )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rootView = view.findViewById<ViewGroup>(R.id.container)

        val playerView = view.findViewById<com.briterio.musicplayer.view.BasePlayerView>(R.id.player)
        Insetter.setOnApplyInsetsListener(view, MusicRadioFragmentToolbarInsetsListener(view))
        view.requestApplyInsets()

        playerView.setTrackListener(mPresenter)
        mView = playerView


        mPlaylist = view.findViewById(R.id.playlist)

        mPlaylist?.setEventsListener(mPresenter)

        // Data handed to setData before the view existed is kept in mData and applied here once
        // the playlist view is found.
        mData?.let {
            mPlaylist?.setData(it)
        }

    }


    override fun onStart() {
        super.onStart()

        // Only a specific playlist is tracked; the featured view sends no analytics here.
        if (playlistId != null) {
            val playlist = DataProviders
                    .from(context!!)
                    .get(PlaylistDataProvider::class.java)
                    .searchPlaylistById(playlistId!!)

            if (playlist != null) {
                // A playlist with no title is reported with an empty title rather than skipped.
                Analytics.getAnalytics().trackPlaylistDetailView(playlist.title ?: "", playlist.id)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Start player
        startUpPresenter()

        // Update toolbar title
        updateToolbarTitle()

        // Connect the player
        mPresenter.attachView(this)
    }

    /**
     * Detached before shutdown so the shared presenter never calls back into a paused fragment.
     */
    override fun onPause() {
        // Disconnect the player
        mPresenter.attachView(null)

        // Shutdown player
        shutdownPresenter()

        super.onPause()
    }

    /**
     * Safe to call before onViewCreated: the array is stored and the view update is skipped while
     * mPlaylist is null.
     */
    fun setData(data: Array<MusicTrack>?) {
        mData = data
        mPlaylist?.setData(data)
    }


    /**
     * Selects the track in the presenter and in the view.
     */
    fun selectTrack(track: MusicTrack) {

        // Update selection in presenter
        mFeedPlayerPresenter!!.setSelectedTrack(track)
        // Update selection in view
        mPlaylist!!.setSelectedTrack(track)
    }

    /**
     * Only sets the visual selection.
     */
    fun setSelectedTrack(track: MusicTrack) {
        // Requires onViewCreated to have run, since mPlaylist is dereferenced with !!.
        mPlaylist!!.setSelectedTrack(track)
    }


    /**
     * Runs on every resume; the presenter instance is reused across pause and resume and only
     * restarted with onCreate.
     */
    private fun startUpPresenter() {
        // Create a local music radio presenter if necessary
        if (mFeedPlayerPresenter == null) {
            mFeedPlayerPresenter = com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter()
        }

        // Start the presenter
        mFeedPlayerPresenter!!.onCreate(context!!)

        // If the playlist ID has not been set,
        // or if the new ID is different than the playlist ID
        // which is already set, update it
        if (mFeedPlayerPresenter!!.playlistId != playlistId) {
            mFeedPlayerPresenter!!.setPlaylistId(playlistId)
            mPlaylist!!.clearSelection()
        }

        // Listen for data updates
        mFeedPlayerPresenter!!.setDataUpdatedListener(mPresenter)

        // Connect the music radio view
        // to the music radio presenter
        mFeedPlayerPresenter!!.onTakeView(mView)
    }


    /**
     * The presenter object is kept after onStop so the next onResume can restart it.
     */
    private fun shutdownPresenter() {
        mFeedPlayerPresenter?.onStop()
    }


    /**
     * Title order: the current playlist's title, then the module factory's title, then the
     * "nav_title" argument.
     */
    private fun updateToolbarTitle() {
        var titleText: String? = null
        // Featured mode never uses a playlist title and goes straight to the factory title.
        if (playlistId != null) {
            // A specific playlist ID has been provided.
            // Display its name.
            titleText = mFeedPlayerPresenter?.currentPlaylist?.title
        }

        // Fall back to the title provided by the music player module.
        val factory = CoreApp
                .from(context!!)
                .getModuleFeature("com.briterio.musicplayer", MusicPlayerFactory::class.java)
        if (titleText == null && factory != null) {
            titleText = factory.getTitle(context!!)
        }

        // Set the toolbar text
        view?.findViewById<TextView>(R.id.txt_toolbar_title)?.apply {
            text = titleText ?: arguments?.getString("nav_title")
        }
    }




    companion object {
        private const val KEY_PLAYLIST_ID = "playlist_id"
        /**
         * Held in the companion, so every instance of this fragment shares one presenter;
         * attachView in onResume and onPause rebinds it to whichever instance is showing.
         */
        private val mPresenter = MusicRadioPresenter()

        /**
         * No arguments are set, so playlistId stays null and the featured playlist is shown; the
         * context parameter is not used.
         */
        fun createForFeaturedPlaylist(context: Context): MusicRadioFragment {
            return MusicRadioFragment()
        }

        fun createForPlaylist(playlistId: String): MusicRadioFragment {
            val fragment = MusicRadioFragment()
            val args = Bundle()
            args.putString(KEY_PLAYLIST_ID, playlistId)
            fragment.arguments = args
            return fragment
        }
    }

}
