/*
 * Shows the card feed beneath a collapsing app bar, with the logo and background chosen per
 * edition and search and "practical" buttons that restyle as the bar collapses. onViewCreated
 * wires the insets, the scrim threshold, the buttons, the optional entry animation, the delayed
 * tutorial and pull-to-refresh. onResume applies edition styles, subscribes updateReceiver to the
 * card provider once and reloads the list. onPause undoes the listener and the subscription, so
 * the two calls must stay paired. A pull-to-refresh runs a background sync, and the provider's
 * broadcasts reach onCardsUpdated, which stops the spinner and reloads the list.
 */
package com.briterio.feed.presentation

import android.animation.TimeInterpolator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.updatePadding
import androidx.core.widget.FeedSwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveImageButton
import co.selrania.android.ui.widget.NoveTextView
import co.selrania.android.utils.network.ConnectivityUtils

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.BriterioSnackbar
import com.briterio.base.view.CoreFragment
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.database.entity.getFeedBgFile
import com.briterio.edition.model.database.entity.getFeedHeroFile
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.feed.R
import com.briterio.feed.view.FeedListView
import com.briterio.search.view.SearchActivity
import com.briterio.tutorial.view.TutorialView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso

import dev.chrisbanes.insetter.Insetter

import java.io.File
import java.util.ArrayList
import java.util.Locale

class FeedFragment : CoreFragment(R.layout.feed_fragment),
    SwipeRefreshLayout.OnRefreshListener,
    AppBarLayout.OnOffsetChangedListener
{
    // True while updateReceiver is registered with the card provider; onResume sets it and onPause
    // clears it, so a resume without a pause in between cannot subscribe twice.
    private var isSubscribed = false
    // Registered through the card provider's subscribe; every broadcast it gets stops the spinner
    // and reloads the list, whatever the intent carries.
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onCardsUpdated()
        }
    }

    // Builds four title/body pairs in insertion order, which is the page order once they are
    // spread as varargs into showTutorialIfNecessary.
    private fun getTutorialFeedPages(): Array<Pair<CharSequence, CharSequence>> {
        val pages = ArrayList<Pair<CharSequence, CharSequence>>()

        pages.add(
            Pair.create(
                getString(R.string.news_tutorial_title_1),
                getString(R.string.news_tutorial_body_1)
            )
        )


        pages.add(
            Pair.create(
                getString(R.string.news_tutorial_title_2),
                getString(R.string.news_tutorial_body_2)
            )
        )


        pages.add(
            Pair.create(
                getString(R.string.news_tutorial_title_3),
                getString(R.string.news_tutorial_body_3)
            )
        )


        pages.add(
            Pair.create(
                getString(R.string.news_tutorial_title_4),
                getString(R.string.news_tutorial_body_4)
            )
        )

        return pages.toTypedArray()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adding the bottom inset to the padding captured in initialState keeps repeated inset
        // passes from stacking; for example, 24 px of initial padding plus a 48 px navigation bar
        // gives 72 px, not 72 plus the earlier inset.
        Insetter.setOnApplyInsetsListener(view) { _, windowInsets, initialState ->
            requireView().findViewById<Toolbar>(R.id.toolbar).setMargin(top = windowInsets.systemWindowInsetTop)
            requireView().findViewById<FeedListView>(R.id.feedlist).updatePadding(bottom = windowInsets.systemWindowInsetBottom + initialState.paddings.bottom)
            requireView().findViewById<TutorialView>(R.id.tutorialView).setMargin(bottom = windowInsets.systemWindowInsetBottom )
        }
        // Forces an insets dispatch so the listener runs for the current window, not only on the
        // next change.
        view.requestApplyInsets()


        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).setContentScrimResource(R.drawable.titlebar_container)
        // The trigger is 16 dp plus the status bar padding plus the toolbar height; at density 2
        // with a 48 px status bar and a 112 px toolbar that is 32 + 48 + 112 = 192 px.
        // onOffsetChanged reuses this value.
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).scrimVisibleHeightTrigger =
            ScreenUtils.dp2px(view.context, 16f).toInt() + StyleUtil.getStatusBarPadding(view.context) + resources.getDimensionPixelSize(R.dimen.feed_toolbar_height)
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).setStatusBarScrimResource(R.drawable.titlebar_container)

        CoreApp.from(view.context).announceMenuitemChange("com.briterio.feed")

        // Runs once the coordinator has a measured height; the logo gets 35% of it, e.g. 2000 px
        // gives 700 px. The activity check skips this if the fragment has detached by then.
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout)?.afterLayout {
            if (activity != null) {
                view.findViewById<ImageView>(R.id.img_logo).setHeight((height * 0.35f).toInt())
            }
        }

        requireView().findViewById<NoveImageButton>(R.id.btn_search).setOnClickListener { openSearch(it) }
        requireView().findViewById<NoveImageButton>(R.id.btn_practical).setOnClickListener { openPractical(it) }


        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)?.apply {
            // Uses the "nav_title" argument when present, otherwise the application name.
            text = arguments?.getString("nav_title") ?: getString(R.string.applicationName)
        }


        // Entry animation only when the initial-launch argument is true; it is posted on the app
        // bar so it runs after layout, and it re-checks the view in case the fragment has gone.
        // The fade interpolator (t - 0.25) * 2 is 0 at t = 0.25 and 1 at t = 0.75, so within the
        // 400 ms the fade starts at 100 ms and ends at 300 ms while the slide runs the whole time.
        if (arguments?.getBoolean(EXTRA_INITIAL_LAUNCH, false) == true) {
            requireView().findViewById<AppBarLayout>(R.id.appBarLayout).post {
                if (getView()?.findViewById<CoordinatorLayout>(R.id.coordinatorLayout) != null) {
                    val transition = TransitionSet()
                        .setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .addTransition(Fade(Fade.IN).setInterpolator(TimeInterpolator {
                            (it - 0.25f) * 2
                        }))
                        .addTransition(Slide(Gravity.BOTTOM))
                        .setDuration(400)

                    // Children are first hidden, then shown again after beginDelayedTransition, so
                    // the transition records the change and animates each child in. Only the
                    // children that exist at this moment take part.
                    requireView().findViewById<FeedListView>(R.id.feedlist).visibility = View.VISIBLE
                    val feedListChildCount = requireView().findViewById<FeedListView>(R.id.feedlist).childCount
                    for (index in 0 until feedListChildCount) {
                        requireView().findViewById<FeedListView>(R.id.feedlist).getChildAt(index).visibility = View.INVISIBLE
                    }

                    TransitionManager.beginDelayedTransition(requireView().findViewById<FeedListView>(R.id.feedlist), transition)
                    for (index in 0 until feedListChildCount) {
                        requireView().findViewById<FeedListView>(R.id.feedlist).getChildAt(index).visibility = View.VISIBLE
                    }
                }
            }
        }


        // The tutorial check waits 1500 ms and looks the view up as nullable (the feed may have been left by then). The tutorial view
        // event is tracked only if the tutorial actually became visible.
        requireView().findViewById<TutorialView>(R.id.tutorialView).postDelayed({
            val tutorialView = getView()?.findViewById<TutorialView?>(R.id.tutorialView)
            tutorialView?.showTutorialIfNecessary(TUTORIAL_FEED, *getTutorialFeedPages())

            if (tutorialView?.visibility == View.VISIBLE) {
                Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.NEWSFEED)
            }
        }, 1500)


        // Pull-to-refresh gestures call onRefresh on this fragment.
        requireView().findViewById<FeedSwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(this)
    }

    override fun onResume() {
        // Styles are applied before super.onResume.
        updateStyles()
        super.onResume()

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(this)
        // The menu item change is announced again on every resume, not only when the view is
        // created.
        CoreApp.from(context!!).announceMenuitemChange("com.briterio.feed")

        // Subscribing on resume and unsubscribing on pause means card broadcasts reach the list
        // only while it is in the foreground.
        if (!isSubscribed) {
            val cardDataProvider = DataProviders.from(this).get(CardDataProvider::class.java)!!
            cardDataProvider.subscribe(updateReceiver)
            isSubscribed = true
        }

        // Reloads at once, so cards that changed while paused show without waiting for a
        // broadcast.
        onCardsUpdated()

        Analytics.getAnalytics().trackNewsFeedView()
    }

    // Each image URL is asked at the screen width, taken first from the edition and then from its
    // parent edition. The URLs are turned into local files by getFeedBgFile and getFeedHeroFile. A
    // file that exists is loaded with Picasso, with the bundled drawable on error; otherwise the
    // bundled drawable is set directly. With no edition, the coordinator gets the default feed
    // background.
    private fun updateStyles() {
        val context = context ?: return
        val editionProvider = DataProviders.from(this)[EditionDataProvider::class.java]!!
        val edition: Edition? = editionProvider.getEdition()
        val parentEdition: Edition? = editionProvider.getParentEdition()

        if (edition != null) {
            val editionAlias = edition.edition_alias?.lowercase(Locale.ENGLISH)
            val screenWidth = ScreenUtils.getWidthPx(context)


            var background = edition.feed_background_image?.getUrl(screenWidth)
            if (background == null)
                background = parentEdition?.feed_background_image?.getUrl(screenWidth)


            var logo = edition.feed_hero_image?.getUrl(screenWidth)
            if (logo == null)
                logo = parentEdition?.feed_hero_image?.getUrl(screenWidth)


            val bg_feed_file: File? = edition.getFeedBgFile(context, background)
            val img_hero_file: File? = edition.getFeedHeroFile(context, logo)

            if (img_hero_file != null && img_hero_file.exists()) {
                Picasso.with(context)
                    .load(img_hero_file)
                    .error(R.drawable.logo_big)
                    .into(requireView().findViewById<ImageView>(R.id.img_logo))
            } else {
                requireView().findViewById<ImageView>(R.id.img_logo).setImageResource(R.drawable.logo_big)
            }

            if (bg_feed_file != null && bg_feed_file.exists()) {
                Picasso.with(context)
                    .load(bg_feed_file)
                    .error(R.drawable.bg_feed)
                    .into(requireView().findViewById<ImageView>(R.id.img_bg_feed))
            } else {
                requireView().findViewById<ImageView>(R.id.img_bg_feed).setImageResource(R.drawable.bg_feed)
            }

            // The list background takes the edition's color string only when one is set; otherwise
            // it stays as the layout defines it.
            edition.feed_background_color?.also { color ->
                requireView().findViewById<FeedListView>(R.id.feedlist).setBackgroundColor(Color.parseColor(color))
            }
        } else {
            requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout).setBackgroundResource(R.drawable.bg_feed)
        }
    }

    // Resolves the style name to a style resource in this package and reads its background
    // attribute, first as a drawable and then as a color. -1 marks "no color found". Returns true
    // only if one of the two was applied to the list.
    private fun setCardsContainerBackground(style: String): Boolean {
        val context = context ?: return false
        StyleUtil.getDrawableFromStyle(
            context, resources.getIdentifier(style, "style", context.packageName),
            android.R.attr.background)?.also {
            requireView().findViewById<FeedListView>(R.id.feedlist).background = it
            return true
        }

        val color = StyleUtil.getColorFromStyle(
            context, resources.getIdentifier(style, "style", context.packageName),
            android.R.attr.background, -1)
        if (color != -1) {
            requireView().findViewById<FeedListView>(R.id.feedlist).setBackgroundColor(color)
            return true
        }

        return false
    }

    // Offline, the spinner is stopped at once and the internet snackbar is shown. Online,
    // sync(true) runs on a background thread and the spinner is cleared in onPostExecute; an
    // update broadcast during the sync can clear it earlier through onCardsUpdated.
    override fun onRefresh() {
        val context = context ?: return
        if (!ConnectivityUtils.hasNetworkConnection(context)) {
            requireView().findViewById<FeedSwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
            BriterioSnackbar.showInternetSnackBar(requireView().findViewById<FeedSwipeRefreshLayout>(R.id.swiperefresh))
        } else {
            object : AsyncTask<Void, Void, Void>() {

                override fun doInBackground(vararg params: Void): Void? {
                    val cardDataProvider: CardDataProvider = DataProviders.from(this@FeedFragment).get(CardDataProvider::class.java)!!
                    cardDataProvider.sync(true)
                    return null
                }

                override fun onPostExecute(aVoid: Void?) {
                    // The view may already be gone when the sync finishes
                    val swipeRefreshLayout = view?.findViewById<FeedSwipeRefreshLayout>(R.id.swiperefresh)
                    swipeRefreshLayout?.isRefreshing = false
                }
            }.execute()
        }
    }

    // Mirrors onResume: the offset listener and the provider subscription are removed, and the
    // flag is reset so the next resume subscribes again.
    override fun onPause() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).removeOnOffsetChangedListener(this)
        val cardDataProvider = DataProviders.from(this).get(CardDataProvider::class.java)!!
        cardDataProvider.unsubscribe(updateReceiver)
        isSubscribed = false

        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        requireView().findViewById<FeedListView>(R.id.feedlist)?.close()
    }

    // Called both from the broadcast receiver and from onResume; it ends any refresh spinner
    // before the list reloads.
    private fun onCardsUpdated() {
        Log.d("Card", "onCardsUpdated()")
        requireView().findViewById<FeedSwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
        requireView().findViewById<FeedListView>(R.id.feedlist)?.onCardsUpdated()
    }

    private fun openPractical(v: View) {
        val baseApp = CoreApp.from(v.context)
        val bundle = Bundle()
        // The button centre in window coordinates is its top-left location plus half its size; a
        // 96x96 button at (900, 60) gives (948, 108). The centre is passed as the "cx" and "cy"
        // extras.
        val out = IntArray(2)
        v.getLocationInWindow(out)
        out[0] += v.width / 2
        out[1] += v.height / 2
        bundle.putInt("cx", out[0])
        bundle.putInt("cy", out[1])
        // Opens the "practical" path through the app's URI builder and open method, with the
        // centre coordinates in the bundle.
        baseApp.open(v.context, baseApp.getUriBuilder().setPath("practical").build(), bundle)
    }

    private fun openSearch(v: View) {
        val intent = Intent(v.context, SearchActivity::class.java)
        val bundle = Bundle()
        val out = IntArray(2)
        v.getLocationInWindow(out)
        out[0] += v.width / 2
        out[1] += v.height / 2
        bundle.putInt("cx", out[0])
        bundle.putInt("cy", out[1])
        // Same centre extras as openPractical, but this starts the search activity directly.
        intent.putExtras(bundle)
        startActivity(intent)
    }

    // The menu items share their ids with the toolbar buttons, so the matching button is looked up
    // to find its centre. Both items return true even when no such button is found.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.btn_practical) {
            view?.findViewById<View?>(item.itemId)?.let { openPractical(it) }
            return true
        }
        if (item.itemId == R.id.btn_search) {
            view?.findViewById<View?>(item.itemId)?.let { openSearch(it) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // verticalOffset is 0 when the bar is fully expanded and grows more negative as it collapses.
    // Once the scrolled distance exceeds the height minus the scrim trigger, the small icons show
    // and the title fades in; with a height of 600 and a trigger of 192, the switch happens past
    // 408 px.
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val collapsingToolbarLayout = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
        if (collapsingToolbarLayout != null) {
            if (collapsingToolbarLayout.height - collapsingToolbarLayout.scrimVisibleHeightTrigger < -verticalOffset) {
                requireView().findViewById<NoveImageButton>(R.id.btn_search).setImageResource(R.drawable.ico_search_android)
                requireView().findViewById<NoveImageButton>(R.id.btn_practical).setImageResource(R.drawable.ico_practical_automirror)
                requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title).animate().alpha(1f)
            } else {
                requireView().findViewById<NoveImageButton>(R.id.btn_search).setImageResource(R.drawable.ico_search_big_android)
                requireView().findViewById<NoveImageButton>(R.id.btn_practical).setImageResource(R.drawable.ico_practical_automirror_big)
                requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title).animate().alpha(0f)
            }
        }
    }

    companion object {
        /**
         * Key under which the tutorial view decides whether the feed tutorial still needs showing.
         */
        private const val TUTORIAL_FEED = "TUTORIAL_FEED"
        /**
         * Boolean argument key read in onViewCreated to decide whether the feed plays its entry
         * animation.
         */
        const val EXTRA_INITIAL_LAUNCH = "MainActivity.Extra.Initial_LAUNCH"
    }
}
