/*
 * Shows the edition's menu items that do not fit in the tab bar as a vertical list, optionally
 * topped by a tappable header image. onViewCreated converts the edition's enabled menu items to
 * TabbarItems, keeps those past MainActivity.MAX_TABS sorted by order, and binds them through a
 * BindableRecycleViewAdapter. When a header image is configured, a MergeRecyclerAdapter places the
 * inflated header view ahead of that adapter. If there are no overflow items, the fragment goes
 * back instead of showing an empty list; window insets pad the toolbar top and list bottom.
 */
package com.briterio.base.tabs.more

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.adapter.MergeRecyclerAdapter
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.R
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.base.tabs.TabbarItem
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.provider.EditionDataProvider
import com.squareup.picasso.Picasso
import dev.chrisbanes.insetter.Insetter

class MoreFragment : CoreFragment(R.layout.main_fragment_menu) {

    /**
     * Resolved once, on first use in onViewCreated, then reused.
     */
    private val editionDataProvider: EditionDataProvider by lazy { DataProviders.from(this)[EditionDataProvider::class.java] }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set title
        val txtToolbartitle = requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)
        txtToolbartitle.setText(R.string.more_title)

        // Get tabbar items from edition
        val edition = editionDataProvider.edition
        // mapNotNull drops menu items that fromEditionMenuItem cannot convert, so the MAX_TABS cut
        // counts converted items only.
        val tabbarItems = edition
                ?.enabled_menu_items
                ?.mapNotNull { TabbarItem.fromEditionMenuItem(view.context, it) }
        // Only items beyond the first MAX_TABS are kept, e.g. with 4 tabs allowed and 7 converted
        // items, subList(4, 7) keeps the last 3. Sorting by order happens after the cut, so which
        // items overflow depends on the edition's list order. MAX_TABS items or fewer gives null.
        val moreItems = if (tabbarItems != null && tabbarItems.size > MainActivity.MAX_TABS) {
            tabbarItems.subList(MainActivity.MAX_TABS, tabbarItems.size).sortedBy { it.order }
        } else {
            null
        }

        // Null covers a missing edition, a missing menu list and no overflow; the screen closes
        // and the return skips all list setup.
        if (moreItems == null) {
            activity?.onBackPressed()
            return
        }

        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        rv.layoutManager = LinearLayoutManager(view.context)

        // Adapter for menu items
        val adapter = BindableRecycleViewAdapter(view.context,
                R.layout.main_listitem_more, ArrayListObservable(moreItems))

        // Header that can appear above the items
        if (edition?.more_header_image != null && edition.more_header_image?.isNotEmpty() != false) {
            // Inflate view that will be header
            val headerView = LayoutInflater.from(view.context).inflate(R.layout.main_view_more_header, requireView().findViewById<RecyclerView>(R.id.recyclerview), false)

            // Set header image, hardcoded to 40% height of screen width
            val headerImageUrl = edition.more_header_image!!.getUrl(ScreenUtils.getWidthPx(view.context))
            // Height is 40% of screen width, e.g. 1080 px wide gives a 432 px header; the image
            // URL is requested at full screen width.
            val headerHeight = ScreenUtils.getWidthPx(view.context) * 0.4F

            // Set image as header
            requireView().findViewById<RecyclerView>(R.id.recyclerview).afterLayout {
                headerView.setHeight(headerHeight.toInt())
            }
            Picasso.with(view.context)
                    .load(headerImageUrl)
                    .into(headerView.findViewById<ImageView>(R.id.img_header))
            headerView.onClick { viewHeader ->
                val headerLink = edition.more_header_link

                // Execute clicked edition link
                headerLink?.executeAction(viewHeader.context)

                // Used as an expression, this when must cover every ActionType, so a new action
                // type needs a branch here; no link reports NONE.
                val linkType = when (headerLink?.getActionType()) {
                    null -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.NONE
                    ItemLink.ActionType.Link -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.LINK
                    ItemLink.ActionType.BrowserLink -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.BROWSER_LINK
                    ItemLink.ActionType.ExternalApp -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.EXTERNAL_APP
                    ItemLink.ActionType.InternalLink -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.INTERNAL_LINK
                }

                // The tracked target is the first non-null of url, android_app_url, android_app_id
                // and android_app_fallback_url, or an empty string when none is set or there is no
                // link.
                Analytics.getAnalytics().trackMenuMoreHeaderSelected(linkType, headerLink?.url
                        ?: headerLink?.android_app_url
                        ?: headerLink?.android_app_id
                        ?: headerLink?.android_app_fallback_url ?: "")
            }

            // Add header at the top of recyclerview
            val mergeAdapter = MergeRecyclerAdapter()
            // The header is added before the item adapter so it occupies the first position of the
            // list.
            mergeAdapter.addView(headerView)
            mergeAdapter.addAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = mergeAdapter
        } else {
            // No header, only more items
            requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        }

        // Edge to edge
        if (Build.VERSION.SDK_INT >= 20) {
            // Each dispatch sets padding from the current insets instead of adding to it, so
            // repeated inset passes do not accumulate; only the toolbar top and the list bottom
            // change.
            Insetter.setOnApplyInsetsListener(view) { fragmentView, insets, viewState ->
                // Toolbar insets
                val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
                toolbar.setPadding(toolbar.paddingLeft, insets.systemWindowInsetTop, toolbar.paddingRight, toolbar.paddingBottom)

                // Recyclerview insets
                requireView().findViewById<RecyclerView>(R.id.recyclerview).setPadding(requireView().findViewById<RecyclerView>(R.id.recyclerview).paddingLeft,
                        requireView().findViewById<RecyclerView>(R.id.recyclerview).paddingTop,
                        requireView().findViewById<RecyclerView>(R.id.recyclerview).paddingRight,
                        insets.systemWindowInsetBottom)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Tracked on every onStart, so returning to this screen counts as another view.
        Analytics.getAnalytics().trackMenuMoreView()
    }

}
