/*
 * Shows points of interest as swipeable category pages with tabs, under a toolbar that has a
 * title, menus and a first-run tutorial. onViewCreated wires the screen together. It sets the
 * title, inflates the menus and shows the tutorial. It then builds a CategoryAdapter, which loads
 * the non-empty categories once, sorts them by weight and reverses them for right-to-left layouts.
 * Each page the adapter creates opens its own collection of items for that category, and
 * destroyItem closes it. Toolbar clicks come back through onMenuItemClick, which opens the full
 * map when that module is installed.
 */
package com.briterio.explore.view

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.LayoutDirection
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveTextView

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.BriterioTabLayout
import com.briterio.base.view.CoreFragment
import com.briterio.explore.R
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.tutorial.view.TutorialView

import dev.chrisbanes.insetter.Insetter

import java.util.Collections

class ExploreFragment : CoreFragment(R.layout.explore_activity_list), Toolbar.OnMenuItemClickListener {

    companion object {

        private const val TUTORIAL_EXPLORE = "TUTORIAL_EXPLORE"
    }

    /**
     * Builds four title/body pairs from string resources in fixed order; they are spread as
     * varargs into the tutorial view.
     */
    fun getTutorialExplorePages(): Array<Pair<CharSequence, CharSequence>> {
        val pages = mutableListOf<Pair<CharSequence, CharSequence>>()

        pages.add(Pair.create(getString(R.string.pois_tutorial_title_1), getString(R.string.pois_tutorial_body_1)))
        pages.add(Pair.create(getString(R.string.pois_tutorial_title_2), getString(R.string.pois_tutorial_body_2)))
        pages.add(Pair.create(getString(R.string.pois_tutorial_title_3), getString(R.string.pois_tutorial_body_3)))
        pages.add(Pair.create(getString(R.string.pois_tutorial_title_4), getString(R.string.pois_tutorial_body_4)))

        return pages.toTypedArray()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Navigation title
        val titleView = requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)
        if (titleView != null) {
            val args = arguments
            val title: CharSequence
            val argTitle = args?.getString("nav_title")
            // A "nav_title" argument overrides the default title; a missing bundle or key falls
            // back to the resource string.
            title = if (args != null && argTitle != null) argTitle else getString(R.string.pois_title)

            titleView.text = title
        }

        // Menu
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.search_menu)
        // The full-map entry is only inflated when the module is present, and onMenuItemClick
        // checks the same module again before acting.
        if (CoreApp.from(view.context).hasModule("com.briterio.fullmap")) {
            requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.explore_menu_fullmap)
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(this)

        // Tutorial
        requireView().findViewById<TutorialView>(R.id.tutorialView)
                .showTutorialIfNecessary(TUTORIAL_EXPLORE, *getTutorialExplorePages())
        // Visibility is read right after showTutorialIfNecessary, so the view is only tracked when
        // that call left the tutorial visible.
        if (requireView().findViewById<TutorialView>(R.id.tutorialView).visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.POI_LIST)
        }

        // RTL support
        val configuration = resources.configuration
        // The flag both reverses the adapter order and picks the starting page. For weights 1, 2
        // and 3, RTL gives the list [3, 2, 1] and starts on item 2, so the lightest category is
        // still shown first.
        val rtl = configuration.layoutDirection == LayoutDirection.RTL

        // Adapter
        val adapter = CategoryAdapter(view.context, rtl)
        // With no categories, the pager and tabs are hidden instead.
        if (adapter.count != 0) {
            // Update the view with the adapter
            val pager = requireView().findViewById<ViewPager>(R.id.pager)
            pager.adapter = adapter
            requireView().findViewById<BriterioTabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.pager))
            // A single category needs no tab strip.
            requireView().findViewById<BriterioTabLayout>(R.id.tabs).visibility = if (adapter.count < 2) View.GONE else View.VISIBLE

            // Set current item
            requireView().findViewById<ViewPager>(R.id.pager).currentItem = if (rtl) adapter.count - 1 else 0

            // Track analytics
            requireView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // The position indexes mData in display order, so in RTL it refers to the reversed
                // list.
                override fun onPageSelected(position: Int) {
                    Analytics.getAnalytics().trackPoiListView(adapter.mData[position].getId(), adapter.getPageTitle(position).toString())
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
        else {
            requireView().findViewById<ViewPager>(R.id.pager).visibility = View.GONE
            requireView().findViewById<BriterioTabLayout>(R.id.tabs).visibility = View.GONE
        }

        // Adjust for display insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Applies system window insets to three views: top padding on the toolbar, a bottom
            // margin on the tutorial and bottom padding on the pager.
            Insetter.setOnApplyInsetsListener(view) { v, insets, initState ->
                // Adjust toolbar top padding
                requireView().findViewById<Toolbar>(R.id.toolbar).updatePadding(
                        top = insets.systemWindowInsetTop)

                // Adjust tutorial bottom margin
                requireView().findViewById<TutorialView>(R.id.tutorialView).setMargin(bottom = insets.systemWindowInsetBottom)

                // Adjust explore list view bottom padding
                requireView().findViewById<ViewPager>(R.id.pager).updatePadding(bottom = insets.systemWindowInsetBottom)
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val ctx = context
        // Without a context, such as when the fragment is detached, the click is passed to the
        // superclass.
        if (ctx != null) {
            // Full map
            if (item.itemId == R.id.btn_fullmap && CoreApp.from(ctx).hasModule("com.briterio.fullmap")) {
                val app = CoreApp.from(ctx)
                app.open(ctx, app.uriBuilder.setPath("dynamicmap").build())
                return true
            }
        }

        return super.onMenuItemClick(item)
    }

    /**
     * Loads its category list once, at construction, so later data changes are not reflected until
     * a new adapter is made.
     */
    class CategoryAdapter(context: Context, rtl: Boolean) : PagerAdapter() {

        private val mContext: Context
        internal var mData: MutableList<Category>

        init {
            // Only the application context is stored, and it is the one used to reach the data
            // providers.
            mContext = context.applicationContext
            mData = DataProviders.from(mContext).get(PoiDataProvider::class.java).getNonEmptyCategories()

            // Sorts by ascending weight. Collections.sort is stable, so equal weights keep their
            // provider order.
            Collections.sort(mData, Comparator { a, b ->
                if (a.weight < b.weight) -1 else if (a.weight == b.weight) 0 else 1
            })

            if (rtl) {
                mData = mData.reversed().toMutableList()
            }
        }

        /**
         * Linear scan over the display order comparing fixed_id; returns -1 when no category
         * matches.
         */
        fun findIndexForId(id: Int): Int {
            val size = mData.size
            for (i in 0 until size) {
                if (mData[i].fixed_id == id)
                    return i
            }

            return -1
        }

        /**
         * Maps a page position back to its fixed_id; the index must be within 0 until getCount().
         */
        fun findIdForIndex(index: Int): Int {
            return mData[index].fixed_id
        }

        /**
         * Each page's key object is the CategoryView returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        /**
         * Every instantiation runs a fresh provider query for the category's items. The resulting
         * collection is handed to the view, which holds it until destroyItem.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = CategoryView(container.context)

            val category = mData[position]

            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val collection = DataProviders.from(container.context).get(PoiDataProvider::class.java).getByCategory(category.fixed_id)
            view.setCategory(category)
            view.setCollection(collection)

            return view
        }

        /**
         * Any exception from closing is swallowed, including the one thrown when the view holds no
         * collection. The view is removed from the container either way.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is CategoryView) {
                try {
                    val collection = obj.getCollection()
                    collection!!.close()
                }
                catch (e: Exception) {
                }

            }

            container.removeView(obj as View)
        }

        /**
         * Zero here leads onViewCreated to hide the pager entirely.
         */
        override fun getCount(): Int = mData.size

        /**
         * The tab label is the category name, in the same order as mData.
         */
        override fun getPageTitle(position: Int): CharSequence? = mData[position].name
    }
}
