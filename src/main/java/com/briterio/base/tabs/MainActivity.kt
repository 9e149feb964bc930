/*
 * Hosts the app's screens in one content container and keeps a bottom tab bar in step with the
 * edition and the current screen. onCreate builds the tabs, subscribes to CoreApp menu broadcasts
 * (which reselect a tab) and to edition changes (which rebuild the tabs), and on a fresh start
 * opens the feed, then either an incoming link or the onboarding; onDestroy unsubscribes both
 * receivers. A tab tap clears the back stack and runs the item's action, and the next menu
 * broadcast binds the announced module to the tapped tab in moduleTabs, so later visits to that
 * module highlight the same tab.
 */
package com.briterio.base.tabs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.getDrawable
import com.briterio.base.BackPressHandler
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.Modules
import com.briterio.base.NOTIFICATION_EXTRA_BODY
import com.briterio.base.NOTIFICATION_EXTRA_ID
import com.briterio.base.NOTIFICATION_EXTRA_SOURCE
import com.briterio.base.NOTIFICATION_EXTRA_TITLE
import com.briterio.base.NOTIFICATION_FROM_PUSH
import com.briterio.base.R
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.intake.view.IntakeActivity
import com.squareup.picasso.Picasso

/**
 * The home screen: screens opened through CoreApp.open are shown in R.id.content, the feed first,
 * under a tab bar built from the edition's menu items (the first four as tabs, the rest behind
 * "more").
 */
class MainActivity : CoreActivity() {

    /**
     * Every usable enabled menu item, not only the shown ones; indexes 0 to 3 match tabViews, and
     * items from index 4 on are reached through the more screen.
     */
    private var tabbarItems: List<TabbarItem> = emptyList()
    /**
     * Views in the order they were inflated, so index MAX_TABS is the more tab when one exists.
     */
    private val tabViews = mutableListOf<View>()
    // Module id announced after a tab was tapped -> that tab's index
    private val moduleTabs = HashMap<String, Int>()
    /**
     * Index of the last tapped tab, held until the next menu broadcast consumes it; -1 means none
     * is pending.
     */
    private var tappedTab = -1
    private var selectedTab = -1

    /**
     * Lazy, so the provider is looked up on first use in onCreate rather than while the activity
     * object is being constructed.
     */
    private val editionDataProvider: EditionDataProvider by lazy { DataProviders.from(this)[EditionDataProvider::class.java] }

    private val menuReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateSelectedTab()
        }
    }

    private val editionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            buildTabs()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        injectViews()

        buildTabs()
        CoreApp.from(this).subscribe(menuReceiver)
        editionDataProvider.subscribe(editionReceiver)

        // Only on a fresh start: after recreation the fragment manager restores the shown screens,
        // and opening the feed again would add a second one.
        if (savedInstanceState == null) {
            openFeed()
            // handleIntent returns false when there was no link or CoreApp.open did not open it,
            // and only then is onboarding considered.
            if (!handleIntent(intent)) {
                openIntakeIfNeeded()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreation sees the newest one, whose push flag and
        // data handleIntent then clears.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onDestroy() {
        CoreApp.from(this).unsubscribe(menuReceiver)
        editionDataProvider.unsubscribe(editionReceiver)
        super.onDestroy()
    }

    /**
     * Shows the fragment in the content container; anything opened over the first screen can be
     * left with back.
     */
    fun open(fragment: CoreFragment, uri: Uri?) {
        // The uri text serves as both the fragment tag and the back stack entry name.
        val transaction = supportFragmentManager.beginTransaction()
                .replace(R.id.content, fragment, uri?.toString())
        // The first screen goes into an empty container without a back stack entry, so back from
        // it leaves the activity instead of showing an empty container.
        if (supportFragmentManager.findFragmentById(R.id.content) != null) {
            transaction.addToBackStack(uri?.toString())
        }
        // Allowing state loss lets links that arrive after the state was saved still open;
        // executePendingTransactions applies the change at once so findFragmentById sees the new
        // screen.
        transaction.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    fun getBottomTabView(): View? = findViewById(R.id.bottom_tabs)

    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.content)
        // The current screen gets the first say; when its onBackPressed returns true, handling
        // ends here.
        if (current is BackPressHandler && current.onBackPressed()) {
            return
        }
        // A screen that closes itself while it is being shown (an unknown album) is taken off once
        // the fragment manager is done with it; popping at once would run inside its transaction
        if (current?.isResumed == false) supportFragmentManager.popBackStack() else super.onBackPressed()
    }

    /**
     * Push extras are tracked and a link in the data is opened through the app's modules.
     * Returns true when the intent carried a link.
     */
    private fun handleIntent(intent: Intent?): Boolean {
        intent ?: return false

        if (intent.getBooleanExtra(NOTIFICATION_FROM_PUSH, false)) {
            Analytics.getAnalytics().trackPushNotificationOpened(
                    intent.getStringExtra(NOTIFICATION_EXTRA_ID).orEmpty(),
                    intent.getStringExtra(NOTIFICATION_EXTRA_TITLE).orEmpty(),
                    intent.getStringExtra(NOTIFICATION_EXTRA_BODY).orEmpty(),
                    intent.getStringExtra(NOTIFICATION_EXTRA_SOURCE).orEmpty())
            // Handled once, also when the activity is recreated with the same intent.
            intent.removeExtra(NOTIFICATION_FROM_PUSH)
        }

        val uri = intent.data ?: return false
        // Cleared so the same link is not opened again when the activity is recreated with this
        // intent.
        intent.data = null
        return CoreApp.from(this).open(this, uri)
    }

    private fun openFeed() {
        val app = CoreApp.from(this)
        val extras = Bundle()
        extras.putBoolean(EXTRA_INITIAL_LAUNCH, true)
        // EXTRA_INITIAL_LAUNCH goes along so the screen opened for the feed host can tell it was
        // opened at launch.
        app.open(this, app.uriBuilder.setPath(HOST_FEED).build(), extras)
    }

    /**
     * The onboarding is shown while a module or identity provider still has steps for it.
     */
    private fun openIntakeIfNeeded() {
        if (IntakeActivity.getIntakeSteps(this).isNotEmpty()) {
            val app = CoreApp.from(this)
            app.open(this, app.uriBuilder.setPath(HOST_INTAKE).build())
        }
    }

    private fun buildTabs() {
        // Returns without change when the current layout has no tab container.
        val container = findViewById<ViewGroup>(R.id.bottom_tabs) ?: return
        container.removeAllViews()
        tabViews.clear()

        // Items that fromEditionMenuItem cannot turn into a tab are dropped, so every index refers
        // to this filtered list; with no edition the list is empty and the bar is hidden below.
        tabbarItems = editionDataProvider.edition
                ?.enabled_menu_items
                ?.mapNotNull { TabbarItem.fromEditionMenuItem(this, it) }
                ?: emptyList()

        val tabs = tabbarItems.take(MAX_TABS)
        tabs.forEachIndexed { index, item ->
            val tab = inflateTab(container, item.title, item.iconName)
            // The remote icon is requested at 24dp converted to pixels and, once loaded, replaces
            // the bundled icon set by inflateTab.
            val url = item.iconUrl?.getUrl(ScreenUtils.dp2px(this, 24F).toInt())
            if (url != null) {
                Picasso.with(this).load(url).into(tab.findViewById<ImageView>(R.id.imgIcon))
            }
            // index is captured per tab, so each listener reports its own position.
            tab.setOnClickListener { onTabClicked(index) }
        }

        // The other items are listed by the "more" screen
        if (tabbarItems.size > MAX_TABS) {
            // The more tab reports MAX_TABS, one past the last item tab, which onTabClicked treats
            // as the more screen; its bundled icon name is HOST_MORE.
            val tab = inflateTab(container, getString(R.string.more_title), HOST_MORE)
            tab.setOnClickListener { onTabClicked(MAX_TABS) }
        }

        // Hidden when the edition yields no usable menu items.
        container.visibility = if (tabViews.isEmpty()) View.GONE else View.VISIBLE
        // The new views start unselected, so the current screen's tab is highlighted again.
        updateSelectedTab()
    }

    private fun inflateTab(container: ViewGroup, title: String, iconName: String?): View {
        val tab = LayoutInflater.from(this).inflate(R.layout.main_view_tab, container, false)
        tab.findViewById<TextView>(R.id.txtTitle).text = title
        // The bundled icon is looked up by the name ico_menu_ followed by iconName, e.g.
        // ico_menu_more for the more tab.
        if (iconName != null) {
            tab.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(getDrawable("ico_menu_$iconName"))
        }
        container.addView(tab)
        tabViews.add(tab)
        return tab
    }

    private fun onTabClicked(index: Int) {
        tappedTab = index
        // Highlighted at once, before the opened screen announces its module.
        setSelectedTab(index)

        // A tab starts from the first screen instead of stacking on the current one
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // Example: with six items, taps on tabs 0 to 3 run their item's action, and a tap on the
        // more tab (index 4) opens the more screen, which lists items 4 and 5.
        if (index < MAX_TABS) {
            val item = tabbarItems[index]
            Analytics.getAnalytics().trackMenuItemSelected(item.id.toString(), item.title)
            item.executeAction(this)
        } else {
            // The "more" host belongs to the core module, which is not among the available modules
            val uri = CoreApp.from(this).uriBuilder.setPath(HOST_MORE).build()
            // When the core module or its screen for the uri is missing, nothing opens and the
            // more tab stays highlighted.
            CoreApp.from(this).getModuleFeature(Modules.CORE, IModule::class.java)
                    ?.open(this, uri, null)
                    ?.let { open(it, uri) }
        }
    }

    /**
     * The tab of the screen announced last: the one tapped for it before, else the tab whose
     * internal link names the module's host.
     */
    private fun updateSelectedTab() {
        val module = CoreApp.from(this).currentMenuitem
        // The module announced right after a tap is bound to that tab, so later announcements of
        // it reselect the tab even if no tab link names its host.
        if (module != null && tappedTab >= 0) {
            moduleTabs[module] = tappedTab
            tappedTab = -1
        }
        // Example: a module x.y.artists with no remembered tab matches a tab whose internal_url
        // has the host artists; a null internal_url parses to no host and never matches. When
        // nothing matches (-1), the current highlight stays.
        val index = module?.let { moduleTabs[it] } ?: tabbarItems.take(MAX_TABS).indexOfFirst {
            module != null && Uri.parse(it.link.internal_url ?: "").host == module.substringAfterLast('.')
        }
        if (index >= 0) {
            setSelectedTab(index)
        }
    }

    private fun setSelectedTab(index: Int) {
        selectedTab = index
        // Every view other than the one at index is deselected.
        tabViews.forEachIndexed { i, view -> view.isSelected = i == index }
    }

    companion object {
        const val EXTRA_INITIAL_LAUNCH = "MainActivity.Extra.Initial_LAUNCH"
        const val HOST_FEED = "feed"
        const val HOST_INTAKE = "intake"
        const val HOST_MORE = "more"
        /**
         * Also the index the more tab reports, which moduleTabs may then store for a module opened
         * from there.
         */
        const val MAX_TABS = 4
    }
}
