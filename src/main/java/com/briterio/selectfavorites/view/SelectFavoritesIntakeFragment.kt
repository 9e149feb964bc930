/*
 * A fragment in the intake flow that shows pages of artist name chips in a flow layout, plus up to
 * five round thumbnails in a galaxy view, and lets the user toggle each artist as a favorite. A
 * lazily built, shuffled queue of artists is drained page by page by loadNextPage, which pops
 * artists until the flow's vertical space runs out. Tapping a chip flips its look and sets the
 * favorited flag on every performance the artist provider returns for that artist. A main-thread
 * handler schedules the first page load and the slide-in animation, and its callbacks are removed
 * when the view is destroyed.
 */
package com.briterio.selectfavorites.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.widget.NoveTextView

import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics.PerformanceReminderAddScreenName
import com.briterio.base.analytics.BriterioAnalytics.PerformanceReminderRemoveScreenName
import com.briterio.base.model.provider.DataProviders
import com.briterio.intake.IntakeFragment
import com.briterio.intake.util.CircleTransformation
import com.briterio.intake.view.IntakeActivity
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.selectfavorites.R
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.selectfavorites_intake_fragment.*

import java.util.ArrayDeque

class SelectFavoritesIntakeFragment : IntakeFragment() {
    
    /**
     * Changed by each chip tap: one is added when an artist is favorited and one is taken away
     * when it is unfavorited.
     */
    private var favoritedArtistsCount: Int = 0
    
    private val favoritesDataProvider: FavoritesDataProvider by lazy {
        DataProviders.from(this).get(FavoritesDataProvider::class.java)
    }

    private val artistDataProvider: ArtistDataProvider by lazy {
        DataProviders.from(this).get(ArtistDataProvider::class.java)
    }

    /**
     * Holds only artists flagged show_in_intake that have at least one performance; null
     * performances count as zero. Each pop removes an artist from the front, so an artist is never
     * offered twice. The default Kotlin lazy is synchronized, so the first main-thread read blocks
     * until the background read started in afterLayout has finished.
     */
    private val artists: ArrayDeque<Artist> by lazy {
        artistDataProvider.getAll().filter { it.show_in_intake && (it.performances?.count() ?: 0) > 0 }.shuffled().asSequence().toCollection(ArrayDeque())
    }
    
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread where the views may be
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    
    // region - Life cycle methods
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.selectfavorites_intake_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewContext = view.context
        setupGalaxy()
        // Both containers are emptied so that only chips and thumbnails added by loadNextPage are
        // shown.
        flowlayout.removeAllViews()
        galaxyLayout.removeAllAsteroids()

        btnDone.onClick {
            // A false result from moveToNextPage means there is no page to move to, so the hosting
            // activity is finished instead.
            if (!moveToNextPage()) {
                this.activity?.finish()
            }
            val module = CoreApp.from(viewContext).getModuleFeature("com.briterio.selectfavorites", IModule::class.java)
            // Recorded in either case, through the module's own shared preferences; apply writes
            // asynchronously.
            module?.getModuleSharedPrefs(viewContext)?.edit()?.putBoolean("Intake.Seen", true)?.apply()
        }

        btnMore.onClick {
            // Nothing is faded when the queue is already drained, so the current page stays
            // visible.
            if (artists.isEmpty()) {
                return@onClick
            }

            galaxyLayout.childContainer.animate()
                    .alpha(0f)
                    .setListener(null)

            flowlayout.animate()
                    .alpha(0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Starting from an explicit zero lets the fade back in run over the
                            // full range while the new page is built.
                            flowlayout.alpha = 0f
                            flowlayout.animate()
                                    .alpha(1f)
                                    .setListener(null)

                            galaxyLayout.childContainer.animate()
                                    .alpha(1f)
                                    .setListener(null)

                            loadNextPage(viewContext)
                        }
                    })
        }

        view.afterLayout {
            // Layout is done here, so heights are real. With a 600 px container, the container is
            // pushed 600 px down, just off its resting place, and the galaxy is pushed 200 px;
            // setUserVisibleHint later slides both back to zero.
            favoritesContainer.translationY = favoritesContainer.height.toFloat()
            galaxyLayout.translationY = favoritesContainer.height / 3f
            
            // The filter and shuffle run here so that the main thread does not have to do them.
            Thread {
                // Initializes the lazy artist list off the main thread
                val artists = artists
            }.start()

            // The delay gives flowlayout time to be measured, because loadNextPage reads its
            // measuredHeight.
            handler.postDelayed({
                loadNextPage(viewContext)
            }, 200)
        }
    }

    override fun onDestroyView() {
        // Drops a pending page load or slide-in so it cannot touch views after they are gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Packs chips row by row. Example: usable width 1000 and chips needing 300 each with margins.
     * The first chip sets usedWidth to 300 and adds a row height, then 600 and 900 follow. The
     * fourth would reach 1200, so it starts a new row with usedWidth 300, but only if another row
     * height still fits.
     */
    internal fun loadNextPage(context: Context) {
        galaxyLayout.removeAllAsteroids()
        flowlayout.removeAllViews()

        val marginHorizontalPx = ScreenUtils.dp2px(context, 10f).toInt()
        val marginVerticalPx = ScreenUtils.dp2px(context, 5f).toInt()
        val flowPaddingHorizontal = ScreenUtils.dp2px(flowlayout.context, 20f).toInt()
        val flowPaddingVertical = ScreenUtils.dp2px(flowlayout.context, 20f).toInt()

        val usableFlowWidth = ScreenUtils.getWidthPx(flowlayout.context) - flowPaddingHorizontal * 2

        val usableFlowHeight = flowlayout.measuredHeight - flowPaddingVertical * 2

        var usedWidth = 0
        var usedHeight = 0

        while (!this.artists.isEmpty()) {
            val artist = this.artists.pop()

            // A null cell means the fragment is detached; that artist has already been popped and
            // is skipped.
            val viewTag = createTextView(artist, ScreenUtils.getWidthPx(context) - flowPaddingHorizontal * 2) ?: continue

            val requiredWidth = viewTag.measuredWidth + (marginHorizontalPx * 2)

            var verticalLimitHit = false
            if (usableFlowWidth > usedWidth + requiredWidth) {
                usedWidth += requiredWidth
                // This is true only for the first chip of the page, when usedWidth was zero, so
                // the first row's height is counted once.
                if (usedWidth == requiredWidth) {
                    usedHeight += viewTag.measuredHeight + (marginVerticalPx * 2)
                }
            } else {
                if (usableFlowHeight > usedHeight + viewTag.measuredHeight + (marginVerticalPx * 2)) {
                    usedWidth = requiredWidth
                    usedHeight += viewTag.measuredHeight + (marginVerticalPx * 2)
                } else {
                    verticalLimitHit = true
                }
            }

            if (verticalLimitHit) {
                break
            }

            val imageView = createImageView(artist)
            // Caps the galaxy at five thumbnails and fades each later one a little: the first gets
            // alpha 1, the second about 0.93, the fifth about 0.73.
            if (imageView != null && galaxyLayout.childContainer.childCount < 5) {
                imageView.alpha = 1f - (galaxyLayout.childContainer.childCount / 15f)
                galaxyLayout.addAsteroid(imageView)
            }
            flowlayout.addView(viewTag)

        }

        if (this.artists.isEmpty()) {
            // INVISIBLE keeps the button's space in the layout, and disabling it stops further
            // taps once the queue is empty.
            btnMore.visibility = View.INVISIBLE
            btnMore.isEnabled = false
        }
    }
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Analytics.getAnalytics().trackFavouritesSelectView()

            // After 700 ms the indicator is hidden only if the fragment is still visible, but both
            // containers slide back to zero either way.
            handler.postDelayed({
                if (userVisibleHint) {
                    setIndicatorShown(false)
                }

                favoritesContainer.animate()
                    .setDuration(400)
                    .setInterpolator(DecelerateInterpolator())
                    .translationY(0f)
                    .start()

                galaxyLayout.animate()
                    .setDuration(400)
                    .setInterpolator(DecelerateInterpolator())
                    .translationY(0f)
                    .start()
            }, 700)
        }
    }
    
    /**
     * Returns a 24 dp square view, or null when the fragment is detached or the artist has no
     * lineup_image. Picasso loads the image sized to the thumbnail and crops it to a circle
     * asynchronously.
     */
    private fun createImageView(artist: Artist): ImageView? {
        val context = context ?: return null

        if (artist.lineup_image != null) {
            val thumbnailSizePx = ScreenUtils.dp2px(context, 24f).toInt()
            val thumbnail = ImageView(context)
            thumbnail.layoutParams = FrameLayout.LayoutParams(thumbnailSizePx, thumbnailSizePx)
            thumbnail.minimumWidth = thumbnailSizePx
            thumbnail.minimumHeight = thumbnailSizePx
            thumbnail.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY)
            Picasso.with(context).load(artist.lineup_image!!.getUrl(thumbnailSizePx)).transform(CircleTransformation()).into(thumbnail)
            return thumbnail
        }

        return null
    }
    
    private fun createTextView(artist: Artist, maxWidth: Int): View? {
        val context = context ?: return null
        // Each cell holds both an active and an inactive container, and exactly one of them is
        // made visible to show the favorite state.
        val cell = LayoutInflater.from(context).inflate(com.briterio.base.R.layout.intake_view_cell, flowlayout, false) as FrameLayout

        val activeContainer = cell.findViewById<FrameLayout>(com.briterio.base.R.id.active_container)
        val inactiveContainer = cell.findViewById<FrameLayout>(com.briterio.base.R.id.inactive_container)
        val textView = cell.findViewById<NoveTextView>(com.briterio.base.R.id.active_title)
        val textViewInactive = cell.findViewById<NoveTextView>(com.briterio.base.R.id.inactive_title)
        textView.setMaxWidth(maxWidth)
        textViewInactive.maxWidth = maxWidth
        textView.text = artist.name
        textViewInactive.text = artist.name

        // Headliners are marked only through the content description.
        if (artist.guessIfHeadliner()) cell.contentDescription = "headliner"

        if (favoritesDataProvider.isFavoritedArtist(artist.id)) {
            inactiveContainer.visibility = View.GONE
        } else {
            activeContainer.visibility = View.GONE
        }

        // The state is read again on each tap, not captured when the cell was built, so repeated
        // taps keep toggling. The new state is written to every performance returned for the
        // artist, and one add or remove event is tracked per performance, labeled by whether the
        // host is an IntakeActivity.
        cell.setOnClickListener { button ->
            val artistWasFavorited = favoritesDataProvider.isFavoritedArtist(artist.id)

            if (artistWasFavorited) {
                favoritedArtistsCount--

                button.findViewById<View>(com.briterio.base.R.id.inactive_container).visibility = View.VISIBLE
                button.findViewById<View>(com.briterio.base.R.id.active_container).visibility = View.GONE
            } else {
                favoritedArtistsCount++

                button.findViewById<View>(com.briterio.base.R.id.inactive_container).visibility = View.GONE
                button.findViewById<View>(com.briterio.base.R.id.active_container).visibility = View.VISIBLE
            }

            artistDataProvider.getByArtists(artist.id.toString()).forEach {
                favoritesDataProvider.setFavorited(it.id, !artistWasFavorited)

                if (artistWasFavorited) {
                    Analytics.getAnalytics().trackPerformanceReminderRemove(artist.name.orEmpty(), it.id.toString(),
                        if (this.activity is IntakeActivity) PerformanceReminderRemoveScreenName.INTAKE else PerformanceReminderRemoveScreenName.FAVOURITESECTIONTWIRL)
                } else {
                    Analytics.getAnalytics().trackPerformanceReminderAdd(artist.name.orEmpty(), it.id.toString(),
                        if (this.activity is IntakeActivity) PerformanceReminderAddScreenName.INTAKE else PerformanceReminderAddScreenName.FAVOURITESECTIONTWIRL )
                }
            }
        }

        // A measure spec of 0 is UNSPECIFIED, so each view reports its content size; loadNextPage
        // reads these sizes before the cell is attached.
        textView.measure(0, 0)
        textViewInactive.measure(0, 0)
        activeContainer.measure(0, 0)
        inactiveContainer.measure(0, 0)
        cell.measure(0, 0)

        return cell

    }
    
    // endregion
    
    // region Galaxy
    
    private fun setupGalaxy() {
        galaxyLayout.setPulsing(true)
        // start is posted so that it runs after the galaxy view has been laid out.
        galaxyLayout?.post {
            galaxyLayout.start()
        }
    }
    
    // endregion
}
