/*
 * Hosts the day-by-day lineup: a DaySelectorView picks an edition date, and each pick swaps a
 * LineupDayFragment for that date into lineup_container. The day id from the arguments preselects
 * a matching tab, and the current child fragment is held softly so that its stage id carries over
 * to the next day. The fragment also shows a four-page tutorial when needed, fits the toolbar and
 * tutorial to window insets, adds a search menu, and sends analytics for views and day picks.
 */
package com.briterio.lineup.presentation

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.DaySelectorView
import com.briterio.base.view.EditionDateEntry
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.lineup.R
import com.briterio.tutorial.view.TutorialView
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.ViewState
import java.lang.ref.SoftReference
import java.util.Calendar

internal class LineupFragment : CoreFragment(R.layout.lineup_fragment_lineup), AdapterView.OnItemSelectedListener, Toolbar.OnMenuItemClickListener {

    /**
     * This is only read to copy currentStageId into the next day's fragment; if the reference has
     * been cleared, the next day opens with its default stage.
     */
    private var currentFragment: SoftReference<LineupDayFragment>? = null

    /**
     * The getter rebuilds the four title/body pairs on each access; they are spread as varargs
     * into showTutorialIfNecessary.
     */
    private val tutorialLineupPages : Array<Pair<CharSequence, CharSequence>> get() {

        val listContent = ArrayList<Pair<CharSequence, CharSequence>>()
        listContent.add(Pair.create(getString(R.string.lineup_tutorial_title_1), getString(R.string.lineup_tutorial_body_1)))
        listContent.add(Pair.create(getString(R.string.lineup_tutorial_title_2), getString(R.string.lineup_tutorial_body_2)))
        listContent.add(Pair.create(getString(R.string.lineup_tutorial_title_3), getString(R.string.lineup_tutorial_body_3)))
        listContent.add(Pair.create(getString(R.string.lineup_tutorial_title_4), getString(R.string.lineup_tutorial_body_4)))

        return listContent.toTypedArray()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set a navigation title if we have one
        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)?.let {
            it.text = arguments?.getString("nav_title") ?: getString(R.string.lineup_title)
        }

        requireView().findViewById<TutorialView>(R.id.tutorialView).showTutorialIfNecessary(TUTORIAL_LINEUP, *(tutorialLineupPages))
        // The tutorial view is logged only when showTutorialIfNecessary has left the view visible.
        if (requireView().findViewById<TutorialView>(R.id.tutorialView).isVisible) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.LINEUP)
        }
        // The listener is set before any preselection, so setSelection below goes through
        // onItemSelected and opens that day.
        requireView().findViewById<DaySelectorView>(R.id.dayselector).setOnItemSelectedListener(this)

        // Preselect the tab to show
        val requestedDayId = arguments?.getInt(KEY_DAY_ID, -1)
        if (requestedDayId == null || requestedDayId == -1) {
            // No particular date has been requested, let the dayselector do it's default magic
        } else {
            // This is a linear search by date id: a requested id of 12 found at index 2 selects
            // tab 2, and an id with no match keeps the selector's own default.
            var tabToSelect = -1
            for (i in requireView().findViewById<DaySelectorView>(R.id.dayselector).entries.indices) {
                val entry = requireView().findViewById<DaySelectorView>(R.id.dayselector).entries[i]
                if (entry.date.id == requestedDayId) {
                    tabToSelect = i
                    break
                }
            }

            if (tabToSelect >= 0) {
                // If we selected a usable tab, use it
                requireView().findViewById<DaySelectorView>(R.id.dayselector).setSelection(tabToSelect)
            }
        }


        // Inset handling runs only on API level 20 (KITKAT_WATCH) and later; the tutorial gets a
        // bottom margin so it stays clear of the navigation bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            Insetter.setOnApplyInsetsListener(view) { view: View, insets: WindowInsetsCompat, _: ViewState ->
                requireView().findViewById<Toolbar>(R.id.toolbar).updatePadding(top = insets.systemWindowInsetTop)
                requireView().findViewById<TutorialView>(R.id.tutorialView).setMargin(bottom = insets.systemWindowInsetBottom)
            }
            view.requestApplyInsets()
        }


        // The search menu is inflated into the toolbar's own menu, and clicks on it come back to
        // this fragment through OnMenuItemClickListener.
        activity?.menuInflater?.let {
            it.inflate(R.menu.search_menu, requireView().findViewById<Toolbar>(R.id.toolbar).menu)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // context!! throws if the fragment is not attached.
        CoreApp.from(context!!).announceMenuitemChange("com.briterio.lineup")

    }

    private fun open(date: EditionDate) {

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date.startMillis
        // The third argument joins the day of month, the zero-based month plus one and the year
        // with no separators, so day 5 of month index 2 gives "53" followed by the year.
        Analytics.getAnalytics().trackLineupView(date.id.toString(), date.name ?: "", (calendar.get(Calendar.DAY_OF_MONTH).toString() + ((calendar.get(Calendar.MONTH)+1).toString() ?: "") + calendar.get(Calendar.YEAR).toString() ) )
        // If a day fragment already exists, the new one starts on that fragment's stage; otherwise
        // forDate uses its default stage.
        val fragment = currentFragment?.get()?.let {
            LineupDayFragment.forDate(date, it.currentStageId)
        } ?: LineupDayFragment.forDate(date)

        currentFragment = SoftReference(fragment)

        // replace drops the previous day's fragment from the container, so only one day is
        // attached at a time.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.lineup_container, fragment)
                .commit()
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = parent.getItemAtPosition(position)
        (item as EditionDateEntry).let {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = it.date.startMillis
            Analytics.getAnalytics().trackLineupPickDay(it.date.id.toString(), it.date.name ?: "", (calendar.get(Calendar.DAY_OF_MONTH).toString() + ((calendar.get(Calendar.MONTH)+1).toString() ?: "") + calendar.get(Calendar.YEAR).toString() ) )
            open(it.date)
        }
    }

    /**
     * Clearing the selection leaves the current day fragment in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {}

    companion object {

        private val TUTORIAL_LINEUP = "TUTORIAL_LINEUP"

        /**
         * Module writes the day id under this key, and onViewCreated reads it to preselect a tab.
         */
        val KEY_DAY_ID = "args.day_id"
    }
}
