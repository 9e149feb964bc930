/*
 * Hosts the calendar screen: a toolbar titled from the nav_title argument, a tutorial shown when
 * needed, a day selector and a child container holding one day's lineup. Choosing a day calls
 * onItemSelected, which tracks the pick and calls open. open tracks a view and swaps a
 * CalendarDayFragment for that day into the container. A KEY_DAY_ID argument, set by Module from
 * the uri path, preselects the matching day. Window insets pad the toolbar and lift the tutorial
 * view.
 */
package com.briterio.calendar.presentation

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import co.selrania.android.ui.util.setMargin
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.EditionDateEntry
import com.briterio.calendar.R
import com.briterio.edition.model.database.entity.EditionDate
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import kotlinx.android.synthetic.main.calendar_fragment_lineup.*
import java.util.Calendar

class CalendarFragment :
    CoreFragment(R.layout.calendar_fragment_lineup),
    AdapterView.OnItemSelectedListener,
    Toolbar.OnMenuItemClickListener {

    /**
     * Builds the four title/body pairs in page order. The result is spread as varargs into
     * showTutorialIfNecessary.
     */
    private fun getTutorialCalendarPages(): Array<Pair<CharSequence, CharSequence>> {
        val pages = mutableListOf<Pair<CharSequence, CharSequence>>()
        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_1),
                getString(R.string.calendar_tutorial_body_1)
            )
        )
        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_2),
                getString(R.string.calendar_tutorial_body_2)
            )
        )
        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_3),
                getString(R.string.calendar_tutorial_body_3)
            )
        )
        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_4),
                getString(R.string.calendar_tutorial_body_4)
            )
        )

        return pages.toTypedArray()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txt_toolbar_title?.let { textTitle ->
            textTitle.text = arguments?.getString("nav_title") ?: getString(R.string.calendar_title)
        }

        // Tutorial
        tutorialView.showTutorialIfNecessary(TUTORIAL_CALENDAR, *getTutorialCalendarPages())

        // Visibility right after the call is taken to mean the tutorial is showing, so it is
        // tracked only in that case.
        if (tutorialView.visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.CALENDAR)
        }

        // Null when there are no arguments, -1 when the key is absent.
        val selectedDateId = arguments?.getInt(KEY_DAY_ID, -1)

        // The listener is attached before setSelection, so a preselected day reaches
        // onItemSelected and gets opened.
        dayselector.setOnItemSelectedListener(this)
        // With null arguments the block still runs, but every item maps to null and the position
        // falls back to -1. For day id 7 at index 2, position 2 is selected; an id not in the
        // entries selects nothing.
        if (selectedDateId == null || selectedDateId != -1) {
            val selectedPosition = dayselector.entries
                .mapIndexedNotNull { index, item ->
                    when {
                        selectedDateId == null -> null
                        item.date.id == selectedDateId -> index
                        else -> null
                    }
                }
                .firstOrNull() ?: -1

            if (selectedPosition >= 0) {
                dayselector.setSelection(selectedPosition)
            }
        }

        // The top system inset pads the toolbar, and the bottom inset becomes the tutorial view's
        // bottom margin.
        Insetter.setOnApplyInsetsListener(view, OnApplyInsetsListener { _, insets, _ ->
            toolbar.updatePadding(top = insets.systemWindowInsetTop)
            tutorialView.setMargin(bottom = insets.systemWindowInsetBottom)
        })
        // Asks for an inset pass so the listener runs for this view.
        view.requestApplyInsets()

        // Menu
        activity?.menuInflater?.inflate(R.menu.search_menu, toolbar.menu)
        // Menu item clicks from the inflated menu are delivered to this fragment.
        toolbar.setOnMenuItemClickListener(this)
        // END Menu
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so returning to this screen announces the item
        // again.
        CoreApp.from(context!!).announceMenuitemChange("com.briterio.lineup")
    }

    private fun open(date: EditionDate) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = date.startMillis

        // Day, month and year are joined with no separator or padding. Calendar.MONTH counts from
        // 0, hence the +1. Day 5 in Calendar.MONTH 2 of year Y gives "53" followed by Y.
        Analytics.getAnalytics().trackCalendarView(
            date.id.toString(),
            date.name ?: "",
            cal.get(Calendar.DAY_OF_MONTH).toString()
                .plus((cal.get(Calendar.MONTH) + 1).toString())
                .plus(cal.get(Calendar.YEAR).toString())
        )

        val fragment = CalendarDayFragment.forDate(date)
        // replace removes the previous day's fragment, so the container holds one day at a time.
        // commit does not run the transaction immediately.
        childFragmentManager.beginTransaction()
            .replace(R.id.lineup_container, fragment)
            .commit()
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, l: Long) {
        // The cast requires the selector's adapter to supply EditionDateEntry items.
        val item = parent.getItemAtPosition(position) as EditionDateEntry
        val date = item.date

        // Analytics
        val cal = Calendar.getInstance()
        cal.timeInMillis = date.startMillis

        // Builds the same date string as open, but reports it as a day pick. open then reports a
        // view as well, so each selection is tracked twice.
        Analytics.getAnalytics().trackCalendarPickDay(
            item.date.id.toString(),
            item.date.name ?: "",
            cal.get(Calendar.DAY_OF_MONTH).toString()
                .plus((cal.get(Calendar.MONTH) + 1).toString())
                .plus(cal.get(Calendar.YEAR).toString())
        )
        // END Analytics

        open(date)
    }

    /**
     * With no selection, the current day fragment is left in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {}

    companion object {
        private val TUTORIAL_CALENDAR = "TUTORIAL_CALENDAR"
        /**
         * Also used by Module, which stores the day id from the uri path under this key.
         */
        val KEY_DAY_ID = "args.day_id"
    }

}
