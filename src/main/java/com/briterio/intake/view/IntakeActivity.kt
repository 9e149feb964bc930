/*
 * Builds the list of intake steps: either the one page named in the intent, or every step
 * collected from the enabled modules and identity providers. The steps are shown in a ViewPager
 * that moves only through moveToNextPage. On every page change the indicator is reset to the step
 * count and the current position, and shown or hidden per step. Back is blocked on required steps,
 * and a task-root instance that is not the home activity starts the home screen before it
 * finishes.
 */
package com.briterio.intake.view

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.Modules
import com.briterio.base.R
import com.briterio.base.view.CoreActivity
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.intake.IntakeStep
import com.briterio.tutorial.view.IndicatorView

/**
 * The onboarding pager: the intake steps of the modules and identity providers, by priority.
 * Each page moves on by itself (IntakeFragment.moveToNextPage); after the last one the screen
 * closes onto the home screen.
 */
class IntakeActivity : CoreActivity() {

    /**
     * Set once in onCreate and read by the adapter, the indicator and back handling; when it is
     * empty, the activity finishes before pager and indicator are set.
     */
    private lateinit var steps: List<IntakeStep>
    private lateinit var pager: ViewPager
    private lateinit var indicator: IndicatorView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intake_activity)

        // A single page can be asked for by class name (e.g. the favourites picker)
        val page = intent.getStringExtra(EXTRA_PAGE)
        steps = if (page != null) {
            // The named class must be a Fragment with a no-argument constructor; an unknown class
            // or a non-fragment class throws while the activity is created.
            listOf(IntakeStep(0, false, false, Class.forName(page).asSubclass(Fragment::class.java)))
        } else {
            getIntakeSteps(this)
        }

        if (steps.isEmpty()) {
            finish()
            return
        }

        indicator = findViewById(R.id.intake_indicator)
        pager = findViewById(R.id.intake_pager)
        // Pages are left through their own buttons only
        pager.setOnTouchListener { _, _ -> true }
        // getItem runs only when the fragment manager has no fragment for a position yet, and each
        // time it creates a fresh instance of the step's class through its no-argument
        // constructor.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount() = steps.size
            override fun getItem(position: Int): Fragment = steps[position].page.newInstance()
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateIndicator(position)
            }
        })
        // onPageSelected does not fire for the first page, so the indicator for that page is set
        // up here.
        updateIndicator(0)
    }

    fun moveToNextPage() {
        // Example: with three steps and page 2 showing, next is 3, which is past the end, so the
        // activity finishes instead of paging.
        val next = pager.currentItem + 1
        if (next < steps.size) {
            pager.currentItem = next
        } else {
            finish()
        }
    }

    fun setIndicatorShown(isShown: Boolean) {
        indicator.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    /**
     * Returns the step for the page on screen; valid only after onCreate has kept a non-empty
     * list.
     */
    fun getCurrentStep(): IntakeStep = steps[pager.currentItem]

    private fun updateIndicator(position: Int) {
        indicator.init(steps.size, position)
        setIndicatorShown(steps[position].showIndicator)
    }

    override fun onBackPressed() {
        // Required steps cannot be skipped
        if (this::pager.isInitialized && steps[pager.currentItem].required) {
            return
        }
        super.onBackPressed()
    }

    override fun finish() {
        // Opened on its own (e.g. by a link from outside), it ends on the home screen
        if (isTaskRoot && !isHomeActivity(this)) {
            startActivity(homeIntent)
        }
        super.finish()
    }

    companion object {
        const val EXTRA_PAGE = "IntakeActivity.Extra.Page"

        /**
         * The steps still to show, from the enabled modules and the identity providers, lowest
         * priority first.
         */
        @JvmStatic
        fun getIntakeSteps(context: Context): List<IntakeStep> {
            val app = CoreApp.from(context)
            // A module contributes steps only if it is both listed as enabled and present in the
            // app; a module without the IModule feature is dropped.
            val moduleSteps = Modules.ENABLED_MODULES
                    .filter { app.hasModule(it) }
                    .mapNotNull { app.getModuleFeature(it, IModule::class.java) }
                    .flatMap { it.getIntakeSteps(context) }
            val providerSteps = IdentityProviderManager.instance.identityProviders
                    .flatMap { it.getIntakeSteps(context) }
            // sortedBy is stable, so steps with equal priority keep module order first, then
            // provider order.
            return (moduleSteps + providerSteps).sortedBy { it.priority }
        }
    }
}
