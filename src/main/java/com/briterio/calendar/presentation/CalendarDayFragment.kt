/*
 * Shows the performances of one edition day. forDate puts the day id into the arguments, onCreate
 * reads it back and gets the ArtistDataProvider, and onViewCreated fetches that day's calendar.
 * The lineup view shows a non-empty result; an empty one hides the lineup and shows the
 * empty-state container.
 */
package com.briterio.calendar.presentation

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.calendar.R
import com.briterio.calendar.view.CalendarLineupView
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.performers.model.provider.ArtistDataProvider

class CalendarDayFragment : CoreFragment(R.layout.calendar_fragment_day) {

    /**
     * Set in onCreate, which runs before onViewCreated reads it.
     */
    private lateinit var artistDataProvider: ArtistDataProvider
    /**
     * -1 marks a missing id; it is still passed to getCalendar unchanged.
     */
    private var dateId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        artistDataProvider = DataProviders.from(context!!).get(ArtistDataProvider::class.java)
        // A missing arguments bundle and a missing key both end up as -1.
        dateId = arguments?.getInt(ARG_ID, -1) ?: -1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val performances = artistDataProvider.getCalendar(dateId)

        // An empty collection (a null cursor too) shows the empty state.
        if (performances.size() > 0) {
            view.findViewById<LinearLayout>(R.id.empty_container).visibility = View.GONE
            view.findViewById<CalendarLineupView>(R.id.lineup_view).visibility = View.VISIBLE
            // The view is looked up a second time here; the collection is handed over only after
            // the view is made visible.
            view.findViewById<CalendarLineupView>(R.id.lineup_view).setCollection(performances)
        } else {
            view.findViewById<LinearLayout>(R.id.empty_container).visibility = View.VISIBLE
            view.findViewById<CalendarLineupView>(R.id.lineup_view).visibility = View.GONE
        }
    }

    companion object {
        private const val ARG_ID = "id"

        /**
         * The only route that sets the day id, stored under ARG_ID for onCreate to read.
         */
        @JvmOverloads
        fun forDate(date: EditionDate): CalendarDayFragment {
            return CalendarDayFragment().apply {
                arguments = bundleOf(ARG_ID to date.id)
            }
        }
    }
}
