/*
 * Shows the profile screen: a swipeable pager of favourites pages with tabs, a toolbar menu, a
 * first-run tutorial and manual system-inset padding. onViewCreated builds a ProfileAdapter whose
 * list of page providers depends on installed modules and available data, and is reversed for
 * right-to-left layouts. It then links the pager to the tabs and picks the start page from the
 * layout direction or a "tab" argument. Whenever a page becomes current, the provider at the
 * pager's current item is told through onPageSelected, once at setup and again from the pager
 * listener.
 */
package com.briterio.profile.view

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import co.selrania.android.ui.util.setMargin

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.profile.R
import com.briterio.profile.view.providers.FavoritePoisViewProvider
import com.briterio.profile.view.providers.FavoritesViewProvider
import com.briterio.profile.view.providers.IProfileViewProvider
import com.briterio.tutorial.view.TutorialView

import com.google.android.material.tabs.TabLayout

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

import kotlinx.android.synthetic.main.profile_fragment_profile.*

import java.util.Vector

class ProfileFragment : CoreFragment(R.layout.profile_fragment_profile), ViewPager.OnPageChangeListener {

    private val toolbar: Toolbar?
        get() = view?.findViewById(R.id.toolbar)

    private val toolbarTitle: TextView?
        get() = view?.findViewById(R.id.txt_toolbar_title)

    /**
     * Builds the four title/body pairs anew on every read through getString, so it can only be
     * read while the fragment is attached.
     */
    private val tutorialProfilePages: Array<Pair<CharSequence, CharSequence>>
        get() {
            val pages = ArrayList<Pair<CharSequence, CharSequence>>()

            pages.add(Pair.create(getString(R.string.favourites_tutorial_title_1), getString(R.string.favourites_tutorial_body_1)))
            pages.add(Pair.create(getString(R.string.favourites_tutorial_title_2), getString(R.string.favourites_tutorial_body_2)))
            pages.add(Pair.create(getString(R.string.favourites_tutorial_title_3), getString(R.string.favourites_tutorial_body_3)))
            pages.add(Pair.create(getString(R.string.favourites_tutorial_title_4), getString(R.string.favourites_tutorial_body_4)))

            return pages.toTypedArray()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The visibility check below reads whatever state this call leaves on tutorialView, so the
        // analytics event is sent only when the tutorial is actually shown.
        tutorialView.showTutorialIfNecessary(TUTORIAL_PROFILE, *tutorialProfilePages)

        if (tutorialView.visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.FAVOURITES)
        }

        tabs.tabMode = TabLayout.MODE_FIXED

        val config = resources.configuration
        val isRtl = config.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val adapter = ProfileAdapter(view.context, isRtl)

        pager.adapter = adapter
        pager.offscreenPageLimit = 2
        // In right-to-left layouts the provider list is reversed, so the first logical page sits
        // at the last index; with two providers the pager starts at 1, which holds
        // FavoritesViewProvider.
        pager.currentItem = if (isRtl) adapter.count - 1 else 0

        pager.addOnPageChangeListener(this)
        tabs.setupWithViewPager(pager)

        // A "tab" argument overrides the direction-based start page, and -1 means it is absent.
        // The value is used as a raw adapter index, so in right-to-left layouts it counts in the
        // reversed order.
        val tabId = arguments?.getInt("tab", -1) ?: -1
        if (tabId != -1) {
            pager.currentItem = tabId
        }

        // With only the favourites provider there is a single page, and the tab strip is hidden.
        tabs.visibility = if (adapter.count < 2) View.GONE else View.VISIBLE

        activity?.menuInflater?.run {
            inflate(R.menu.search_menu, toolbar?.menu)

            // inflate menu settings only if there's musicplayer or connect
            if (CoreApp.from(view.context).hasModule("com.briterio.musicplayer")
                    || CoreApp.from(view.context).hasModule("com.briterio.facebookconnect")) {
                inflate(R.menu.profile_menu_settings, toolbar?.menu)
            }

            // Toolbar clicks from both inflated menus are routed to onMenuItemClick below.
            toolbar?.setOnMenuItemClickListener(this@ProfileFragment)
        }

        // On API 20 and above the toolbar no longer fits system windows by itself. The top inset
        // becomes the toolbar's top padding, and the bottom inset becomes the pager's bottom
        // padding and the tutorial's bottom margin, while all other paddings are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            toolbar?.fitsSystemWindows = false

            Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
                override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                    toolbar?.setPadding(
                            toolbar!!.paddingLeft,
                            insets.systemWindowInsetTop,
                            toolbar!!.paddingRight,
                            toolbar!!.paddingBottom)

                    pager?.setPadding(
                            pager!!.paddingLeft,
                            pager!!.paddingTop,
                            pager!!.paddingRight,
                            insets.systemWindowInsetBottom)

                    tutorialView.setMargin(bottom = insets.systemWindowInsetBottom)
                }
            })
        }

        // The "nav_title" argument wins; otherwise the default favourites title is shown.
        toolbarTitle?.text = arguments?.getString("nav_title") ?: getString(R.string.favourites_title)

        CoreApp.from(view.context).announceMenuitemChange("com.briterio.profile")

        // Notify the provider of the current page that it is selected.
        if (pager.adapter!!.count != 0) {
            (pager.adapter as ProfileAdapter).getViewProvider(pager.currentItem).onPageSelected()
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Without an attached context, handling falls back entirely to the base class.
        val context = context ?: return super.onMenuItemClick(item)

        // The base handler always runs first; for the settings item its result is discarded and
        // true is returned.
        val handled = super.onMenuItemClick(item)

        return when (item.itemId) {
            // Settings opens through the app's URI builder with path "settings".
            R.id.btn_settings -> {
                val app = CoreApp.from(context)
                app.open(context, app.uriBuilder
                        .setPath("settings")
                        .build())
                true
            }

            else -> handled
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches this fragment as a page listener, guarded because the synthetic pager view may
        // already be gone.
        if (pager != null) pager.removeOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Notifies the provider at the pager's current item rather than using the position argument.
     */
    override fun onPageSelected(position: Int) {
        if (pager.adapter == null || pager.adapter!!.count != 0) {
            (pager.adapter as ProfileAdapter).getViewProvider(pager.currentItem).onPageSelected()
        }

    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Each page view comes from a provider's inflate, and that view is also the page's key object,
     * which is why isViewFromObject compares by identity and destroyItem casts the object back to
     * a View.
     */
    class ProfileAdapter(context: Context, isRtl: Boolean) : PagerAdapter() {
        /**
         * Only the application context is kept, and it is used when asking providers for page
         * titles.
         */
        private val context: Context = context.applicationContext
        /**
         * The provider list is filled only in init, so positions stay fixed for the adapter's
         * lifetime.
         */
        private val providers = Vector<IProfileViewProvider>()

        fun getViewProvider(position: Int): IProfileViewProvider {
            return providers[position]
        }

        init {
            // Favourites is always present and comes first before any reversal.
            providers.add(FavoritesViewProvider())

            val mapOptionsDataProvider: MapOptionsProvider? = DataProviders.from(context).get(MapOptionsProvider::class.java)

            // The POI page is added only when the explore module is installed, the POI provider
            // has data, and map options exist and are published; the POI provider lookup is
            // force-unwrapped.
            if (CoreApp.from(context).hasModule("com.briterio.explore")) {
                val poisDataProvider = DataProviders.from(context).get(PoiDataProvider::class.java)
                if (poisDataProvider!!.hasData() && mapOptionsDataProvider != null &&
                        mapOptionsDataProvider.getMapOptions() != null &&
                        mapOptionsDataProvider.getMapOptions()!!.published) {
                    providers.add(FavoritePoisViewProvider())
                }
            }

            if (isRtl) {
                // With both providers, a right-to-left layout yields the order
                // [FavoritePoisViewProvider, FavoritesViewProvider].
                providers.reverse()
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return providers[position].inflate(container)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return providers.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return providers[position].getPageTitle(context)
        }
    }

    companion object {
        /**
         * Identifier passed to showTutorialIfNecessary for this screen's tutorial.
         */
        private const val TUTORIAL_PROFILE = "TUTORIAL_PROFILE"
    }
}
