/*
 * Shows a festival schedule for one day at a time, with a favorites-only filter and a dialog for
 * reordering stages. A day picked in the day selector flows through onItemSelected into
 * reloadDate, which looks up that day's stages and hands them to ScheduleLayout through open.
 * mPreviousDate holds the last day opened and mFavoritesOnly decides whether open loads all stages
 * or only favorite ones. The reorder dialog is shown and hidden by switching the overlay's
 * visibility. While it is open, a back callback, a tap on the overlay and a tap on the day
 * selector each close it. Scroll callbacks from ScheduleLayout slide the toolbar and the bottom
 * tab bar out of view and back again.
 */
package com.briterio.schedule.presentation

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.DaySelectorView
import com.briterio.base.view.EditionDateEntry
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.schedule.R
import com.briterio.schedule.reordering.StageReorderView
import com.briterio.schedule.reordering.StagesListAdapter
import com.briterio.schedule.view.ScheduleLayout
import com.briterio.schedule.view.ScheduleView
import com.briterio.base.model.preferences.UserPreferences
import com.briterio.tutorial.view.TutorialView
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * The fragment is the day selector's item listener, the schedule layout's scroll listener and the
 * reorder list's listener, so all three views call back into the methods below.
 */
class ScheduleFragment : CoreFragment(R.layout.schedule_activity_schedule),
    AdapterView.OnItemSelectedListener, ScheduleLayout.ScheduleScrollListener,
    StagesListAdapter.OnStageReorderedListener {

    companion object {
        /**
         * Argument key for a date id; onViewCreated reads it with a default of -1, which means no
         * preselected day.
         */
        val KEY_DAY_ID = "args.day_id"
        /**
         * Key passed to showTutorialIfNecessary for the schedule tutorial; TutorialView uses it to
         * decide whether the tutorial still needs to be shown.
         */
        private var TUTORIAL_SCHEDULE = "TUTORIAL_SCHEDULE"
        private var TUTORIAL_REORDER = "TUTORIAL_REORDER"
    }

    /**
     * Toggled by the favorites menu item; open reads it to choose which stages to load, and
     * reloadDate reads it to decide whether to track a view.
     */
    private var mFavoritesOnly = false
    /**
     * Set only by reloadDate after a day is opened, so it stays null until the first selection.
     * The favorites toggle passes it to open, which returns early on null.
     */
    private var mPreviousDate: EditionDate? = null

    /**
     * Created enabled, but it has no effect until showReorderDialog registers it with the
     * activity's dispatcher.
     */
    private val backPressCallback = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isReorderDialogOpened()) {
                hideReorderDialog()
            } else {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * The overlay's visibility is the only record of whether the dialog is open, so every show or
     * hide path has to update the overlay.
     */
    private fun isReorderDialogOpened(): Boolean {
        val overlay: FrameLayout? = requireView().findViewById(R.id.overlay)
        return overlay != null && overlay.visibility == View.VISIBLE
    }

    /**
     * Four title and body pairs in display order, spread into showTutorialIfNecessary as varargs.
     */
    private fun getSchedulePages(): Array<Pair<CharSequence, CharSequence>> =
        ArrayList<Pair<CharSequence, CharSequence>>().apply {
            add(Pair.create(getString(R.string.schedule_tutorial_title_1), getString(R.string.schedule_tutorial_body_1)))
            add(Pair.create(getString(R.string.schedule_tutorial_title_2), getString(R.string.schedule_tutorial_body_2)))
            add(Pair.create(getString(R.string.schedule_tutorial_title_3), getString(R.string.schedule_tutorial_body_3)))
            add(Pair.create(getString(R.string.schedule_tutorial_title_4), getString(R.string.schedule_tutorial_body_4)))
        }.toTypedArray()

    /**
     * Each access builds a new one-page array from the string resources.
     */
    val reorderPages: Array<Pair<CharSequence, CharSequence>>
        get() {
            val pages = ArrayList<Pair<CharSequence, CharSequence>>()
            pages.add(
                Pair.create(
                    getString(R.string.schedule_reorder_tutorial_title),
                    getString(R.string.schedule_reorder_tutorial_body)
                )
            )
            return pages.toTypedArray()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Override title if we got a specific title through args
        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)?.apply {
            val navTitle = arguments?.getString("nav_title")
            text = navTitle ?: getString(R.string.schedule_title)
        }

        // Both menus go into the same toolbar menu, search items first, and btn_favorites and
        // btn_reorder come from these inflations.
        activity?.menuInflater?.inflate(R.menu.search_menu, requireView().findViewById<Toolbar>(R.id.toolbar).menu)
        activity?.menuInflater?.inflate(R.menu.schedule_menu, requireView().findViewById<Toolbar>(R.id.toolbar).menu)

        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(this)

        // Reading visibility right after the call tells whether the tutorial was actually shown,
        // so analytics records only tutorials the user saw.
        requireView().findViewById<TutorialView>(R.id.tutorialView).showTutorialIfNecessary(TUTORIAL_SCHEDULE, *getSchedulePages())
        if (requireView().findViewById<TutorialView>(R.id.tutorialView).visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.SCHEDULE)
        }

        requireView().findViewById<StageReorderView>(R.id.list_stages).setOnStageReorderedListener(this)

        requireView().findViewById<FrameLayout>(R.id.overlay).setOnClickListener {
            hideReorderDialog()
        }

        // measuredHeight is 0 until the first layout pass, so the offset is read inside a global
        // layout callback.
        requireView().findViewById<Toolbar>(R.id.toolbar).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The callback can run after the fragment's view is gone, and requireView would
                // throw then.
                this@ScheduleFragment.view ?: return

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener is removed on its first call, so the offset is set only once.
                    requireView().findViewById<Toolbar>(R.id.toolbar).viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    requireView().findViewById<Toolbar>(R.id.toolbar).viewTreeObserver.removeGlobalOnLayoutListener(this)
                }

                // If the toolbar measures 168 px, the stage list is offset by 168 px so it starts
                // below the toolbar.
                val toolbarHeight = requireView().findViewById<Toolbar>(R.id.toolbar).measuredHeight
                requireView().findViewById<ScheduleLayout>(R.id.scheduleLayout).setStageListOffset(toolbarHeight)
            }
        })

        requireView().findViewById<DaySelectorView>(R.id.dayselector).onItemSelectedListener = this

        // Tapping the day selector while the reorder dialog is open closes the dialog.
        requireView().findViewById<DaySelectorView>(R.id.dayselector).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only react when the touch ends.
                if (event.action == MotionEvent.ACTION_UP && isReorderDialogOpened()) {
                    hideReorderDialog()

                    // Do not pass to day selector.
                    return true
                }

                return false
            }
        })

        // Handle day id argument
        var position = -1
        // getInt returns -1 when the key is missing, and that case skips the lookup below.
        val dateId = arguments?.getInt(KEY_DAY_ID, -1)
        if (dateId == null || dateId != -1) {
            var i = 0
            // The loop finds the position of the entry whose date id matches. With no match, position
            // stays -1 and the selector keeps its current day.
            for (entry in requireView().findViewById<DaySelectorView>(R.id.dayselector).getEntries()) {
                if (entry.getDate().id == dateId) {
                    position = i
                    break
                }
                i++
            }
            //Select day if it was delivered as argument
            if (position >= 0) {
                // setSelection leads to onItemSelected, which loads the chosen day through
                // reloadDate.
                requireView().findViewById<DaySelectorView>(R.id.dayselector).setSelection(position)
            }
        }

        if (Build.VERSION.SDK_INT >= 20) {
            Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
                override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                    // The top padding becomes the status bar inset so the toolbar content sits
                    // below it, while the other paddings keep their current values.
                    requireView().findViewById<Toolbar>(R.id.toolbar).setPadding(
                        requireView().findViewById<Toolbar>(R.id.toolbar).getPaddingLeft(),
                        insets.systemWindowInsetTop,
                        requireView().findViewById<Toolbar>(R.id.toolbar).getPaddingRight(),
                        requireView().findViewById<Toolbar>(R.id.toolbar).getPaddingBottom()
                    )

                    //Keep the tutorial hint clear of the bottom system inset
                    requireView().findViewById<TutorialView>(R.id.tutorialView).setMargin(
                        bottom = insets.systemWindowInsetBottom
                    )
                }
            })
        }
    }

    /**
     * The reordered stage ids are saved in list order, followed by the earlier saved order of the
     * stages not on this day. The current day is then reopened with forced = true, so it redraws
     * even though the date has not changed.
     */
    override fun onStagesReordered(stages: List<Stage>) {
        // Ids are stored as strings in the order the user left the list.
        val newOrder = arrayOfNulls<String>(stages.size)

        for (i in 0 until stages.size) {
            newOrder[i] = stages[i].id.toString()
        }

        // With reordered stages 3 and 1 and a saved order of 1, 2, 3, 4, the new saved order is 3,
        // 1, 2, 4.
        context?.apply { UserPreferences.setStagesOrder(this, newOrder + UserPreferences.getStagesOrder(this).filter { it !in newOrder }) }


        // forced skips the unchanged-date check in reloadDate and also skips setCurrentDay, so the
        // reorder list keeps its state while the schedule redraws in the new order.
        reloadDate(true)
    }

    override fun onResume() {
        super.onResume()

        // The listener is set here and cleared in onPause, so toolbar animations run only while
        // the fragment is resumed.
        requireView().findViewById<ScheduleLayout>(R.id.scheduleLayout).setScheduleScrollListener(this)
        requireView().findViewById<ScheduleLayout>(R.id.scheduleLayout).onResume()

        context?.apply {
            // Reports the module id of this screen to the app, presumably for selecting a menu
            // item elsewhere.
            CoreApp.from(this).announceMenuitemChange("com.briterio.schedule")

            Analytics.getAnalytics().trackScheduleOrientationChanged(
                if (ScreenUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT)
                    BriterioAnalytics.ScheduleOrientationChangedOrientation.PORTRAIT
                else
                    BriterioAnalytics.ScheduleOrientationChangedOrientation.LANDSCAPE
            )
        }
    }

    override fun onPause() {
        requireView().findViewById<ScheduleLayout>(R.id.scheduleLayout).setScheduleScrollListener(null)
        super.onPause()
    }

    /**
     * Loads the stages for one date and fills the schedule. A null date returns at once, which
     * happens before any day has been opened.
     */
    private fun open(date: EditionDate?) {
        date ?: return

        // Stays null when all stages are shown, and the final setFavoriteIds then clears any
        // favorite marking.
        var favoriteIds: Set<String>? = null
        val stages: List<Stage>
        if (mFavoritesOnly) {
            favoriteIds =
                DataProviders.from(this).get(FavoritesDataProvider::class.java)!!.favorites
            stages = DataProviders.from(this).get(StageDataProvider::class.java)!!
                .getFavoriteStagesForDay(date.id, favoriteIds)
        } else {
            stages = DataProviders.from(this).get(StageDataProvider::class.java)!!
                .getStagesForDay(date.id)
            requireView().findViewById<ScheduleView>(R.id.schedule).setFavoriteIds(null)
        }

        // Show container if there are events.
        if (requireView().findViewById<ScheduleLayout>(R.id.scheduleLayout).open(date, stages)) {
            requireView().findViewById<LinearLayout>(R.id.empty_container).setVisibility(View.GONE)
            requireView().findViewById<ScheduleView>(R.id.schedule).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.empty_container).setVisibility(View.VISIBLE)
            requireView().findViewById<ScheduleView>(R.id.schedule).visibility = View.GONE
        }

        // Always set favorite ids.
        requireView().findViewById<ScheduleView>(R.id.schedule).setFavoriteIds(favoriteIds)
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val date = (parent.getItemAtPosition(position) as EditionDateEntry).getDate()

        // The day's start time goes through Calendar to build a ddMMyyyy label. Calendar months
        // start at 0, hence the +1, so day 7 of month index 0 gives 0701 followed by the
        // four-digit year.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date.startMillis

        Analytics.getAnalytics().trackSchedulePickDay(
            date.id.toString(),
            date.name.toString(),
            String.format(
                Locale.ENGLISH, "%02d%02d%04d",
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR)
            )
        )

        // A normal day change is not forced, so selecting the day already shown does not redraw
        // it.
        reloadDate(false)
    }

    /**
     * Reads the date from the selector's current position instead of taking it as a parameter, so
     * onItemSelected and onStagesReordered reload the same day the selector shows.
     */
    private fun reloadDate(forced: Boolean) {
        // Get date to show.
        val date =
            (requireView().findViewById<DaySelectorView>(R.id.dayselector).getItemAtPosition(
                requireView().findViewById<DaySelectorView>(R.id.dayselector).selectedItemPosition
            ) as EditionDateEntry).getDate()

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date!!.startMillis

        if (mFavoritesOnly) {
            Analytics.getAnalytics().trackScheduleView(
                date.id.toString(), date.name ?: "",
                String.format(
                    Locale.ENGLISH, "%02d%02d%04d",
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR)
                )
            )
        }


        // Only reload if date changed or when forced.
        if (date != mPreviousDate || forced) {
            // Only a real day change moves the reorder list to the new day; a forced reload from a
            // reorder leaves the list as the user arranged it.
            if (!forced) {
                requireView().findViewById<StageReorderView>(R.id.list_stages).setCurrentDay(date.id)
            }

            open(date)
            // Recorded after open, so a later call with the same date and forced false does
            // nothing.
            mPreviousDate = date
        }
    }

    /**
     * Both bars slide out of view over 250 ms, the toolbar up by its own height and the bottom tab
     * bar down by its own height.
     */
    override fun onStartScroll() {
        requireView().findViewById<Toolbar>(R.id.toolbar).animate()
            .setDuration(250)
            .translationY(-requireView().findViewById<Toolbar>(R.id.toolbar).height.toFloat())
        mainActivity?.let {
            it.getBottomTabView()?.let { bottomTabView ->
                bottomTabView.animate()
                    .setDuration(250)
                    .translationY(bottomTabView.height.toFloat())
            }
        }
    }

    /**
     * Both translations return to 0 over the same 250 ms, so the bars slide back to their resting
     * positions.
     */
    override fun onStopScroll() {
        requireView().findViewById<Toolbar>(R.id.toolbar).animate()
            .setDuration(250)
            .translationY(0f)
        mainActivity?.getBottomTabView()?.animate()?.setDuration(250)?.translationY(0f)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.btn_favorites) {
            // The icon and title follow the new state, and the current day is redrawn directly
            // through open. That skips reloadDate, so no analytics are sent and the date check is
            // not applied.
            mFavoritesOnly = !mFavoritesOnly
            item.setIcon(if (mFavoritesOnly) R.drawable.ico_heart_white_active else R.drawable.ico_heart_white_inactive)
            item.setTitle(if (mFavoritesOnly) R.string.schedule_btn_favorites_enabled else R.string.schedule_btn_favorites_disabled)
            open(mPreviousDate)

            return true
        } else if (item.itemId == R.id.btn_reorder) {
            // The same menu item both opens and closes the dialog, based on the overlay's state.
            if (isReorderDialogOpened()) {
                hideReorderDialog()
            } else {
                showReorderDialog()
            }
            return true
        } else {
            // Other items, such as the search item, go to CoreFragment.
            return super.onMenuItemClick(item)
        }
    }


    /**
     * Shows the overlay and grows the stage list from 85% scale and full transparency to full size
     * in 150 ms. It then registers the back callback so that back closes the dialog.
     */
    private fun showReorderDialog() {
        Analytics.getAnalytics().trackScheduleEditStageSelect()

        requireView().findViewById<FrameLayout>(R.id.overlay).visibility = View.VISIBLE

        requireView().findViewById<TutorialView>(R.id.tutorialView).showTutorialIfNecessary(TUTORIAL_REORDER, *reorderPages)
        if (requireView().findViewById<TutorialView>(R.id.tutorialView).visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.REORDER)
        }

        // The pivot is near the top right corner: a 400 by 600 px list scales around x 380 and y
        // 30, so it appears to open out from the toolbar's action area.
        ViewCompat.setPivotX(
            requireView().findViewById<StageReorderView>(R.id.list_stages),
            requireView().findViewById<StageReorderView>(R.id.list_stages).width * .95f
        )

        ViewCompat.setPivotY(
            requireView().findViewById<StageReorderView>(R.id.list_stages),
            requireView().findViewById<StageReorderView>(R.id.list_stages).height * .05f
        )

        requireView().findViewById<StageReorderView>(R.id.list_stages).visibility = View.VISIBLE
        // The start values are set before the animation so the list does not show a full-size
        // frame first.
        requireView().findViewById<StageReorderView>(R.id.list_stages).scaleX = .85f
        requireView().findViewById<StageReorderView>(R.id.list_stages).scaleY = .85f
        requireView().findViewById<StageReorderView>(R.id.list_stages).alpha = 0f

        ViewCompat.animate(requireView().findViewById<StageReorderView>(R.id.list_stages))
            .scaleX(1f).scaleY(1f).alpha(1f)
            .setInterpolator(DecelerateInterpolator())
            .setStartDelay(0)
            .setDuration(150)

        // Any earlier registration is removed before adding, and the view lifecycle removes the
        // callback when the view is destroyed. Setting isEnabled afterwards makes sure it is active.
        backPressCallback.remove()
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressCallback)
        backPressCallback.isEnabled = true
    }

    /**
     * Reverses showReorderDialog: it hides the overlay and any tutorial, then shrinks and fades
     * the list over 150 ms before making it invisible.
     */
    private fun hideReorderDialog() {
        // Disabled first, so back presses go to the activity again while the close animation runs.
        backPressCallback.isEnabled = false
        requireView().findViewById<FrameLayout>(R.id.overlay).visibility = View.GONE
        requireView().findViewById<TutorialView>(R.id.tutorialView).hideTutorial(null)

        // Scale is set back to 1 so the shrink always starts from full size, even if the open
        // animation was cut short.
        requireView().findViewById<StageReorderView>(R.id.list_stages).visibility = View.VISIBLE
        requireView().findViewById<StageReorderView>(R.id.list_stages).scaleX = 1f
        requireView().findViewById<StageReorderView>(R.id.list_stages).scaleY = 1f

        ViewCompat.animate(requireView().findViewById<StageReorderView>(R.id.list_stages))
            .scaleX(.85f).scaleY(.85f)
            .alpha(0f)
            .setInterpolator(AccelerateInterpolator())
            .setStartDelay(0)
            .setDuration(150)
            .withEndAction {
                // This runs 150 ms later, when the view may already have been destroyed.
                view?.findViewById<StageReorderView>(R.id.list_stages)?.visibility =
                    View.INVISIBLE
            }
    }

    /**
     * With nothing selected, the current schedule and mPreviousDate stay as they are.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
