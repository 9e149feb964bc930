/*
 * Shows a practical item either as a list of its children or as a rich-text detail page. The mode
 * depends on whether the provider returns any children for the "id" argument, or on its default
 * collection when no id is given. onViewCreated picks the mode, sets the toolbar title, runs a
 * detail item's link instead of showing it, and applies window insets. onResume reports the view
 * to analytics, and onDestroyView closes the collection handed to the list.
 */
package com.briterio.practical.presentation

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveTextView

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.practical.R
import com.briterio.practical.model.entity.Practical
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.practical.view.PracticalListView
import com.briterio.tutorial.view.TutorialView
import com.briterio.webview.view.RichTextWebView

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class PracticalFragment : CoreFragment(R.layout.practical_activity) {

    /**
     * True when there are children and the list is shown; set in onViewCreated and read by
     * onResume for analytics.
     */
    private var mIsList: Boolean = false
    private var mData: Practical? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments
        // A missing id and an explicit -1 both become null, which selects the default collection.
        val id = bundle?.getInt("id", -1)?.takeIf { it != -1 }

        val practicalDataProvider = DataProviders.from(this).get(PracticalDataProvider::class.java)!!
        var data = if (id != null)
            practicalDataProvider.getChildren(id)
        else
            practicalDataProvider.default

        // With no collection at all, the screen closes.
        if (data == null) {
            activity?.onBackPressed()
            return
        }
        // An empty child collection is closed at once, and the item is shown as a detail page with
        // a back arrow instead.
        if (data.size() == 0) {
            data.close()
            data = null
            mIsList = false
            requireView().findViewById<Toolbar>(R.id.toolbar)
                    .navigationIcon = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ico_back_bidirection,
                    context?.theme
            )
            requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        } else {
            mIsList = true
        }

        mData = practicalDataProvider.find(id.toString())

        requireView().findViewById<PracticalListView>(R.id.listview).visibility =
                if (mIsList) View.VISIBLE else View.GONE
        requireView().findViewById<RichTextWebView>(R.id.detailView).visibility =
                if (!mIsList) View.VISIBLE else View.GONE
        // The item's own record supplies the title, link and body; without it, the title falls
        // back to nav_title or the default string.
        if (mData != null) {
            requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title).text = mData!!.title
        } else {
            requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)?.text =
                    arguments?.getString("nav_title") ?: getString(R.string.pages_title)
        }

        val link = mData?.link
        // In detail mode, an item with a link runs the link and leaves the screen; if the action
        // throws, the body is shown instead.
        if (!mIsList && link != null) {
            try {
                link.executeAction(view.context)
                activity?.onBackPressed()
                return
            } catch (ignored: Exception) {
            }

        }

        // data is non-null only in list mode, because the empty case set it to null above.
        if (data != null) {
            requireView().findViewById<PracticalListView>(R.id.listview).setCollection(data)
        } else {
            val body = mData?.body
            if (body != null) {
                requireView().findViewById<RichTextWebView>(R.id.detailView).bind(body)
            }
        }



        if (Build.VERSION.SDK_INT >= 20) {
            requireView().findViewById<Toolbar>(R.id.toolbar)?.let {
                /* The insets listener below pads the toolbar */
                it.fitsSystemWindows = false
            }

            // Each inset pass adds the bottom inset to the padding the views had before any
            // inset was applied.
            val listInitialBottom = requireView().findViewById<PracticalListView>(R.id.listview).paddingBottom
            val tutorialInitialBottom = requireView().findViewById<TutorialView>(R.id.tutorialView).paddingBottom
            Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
                override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                    // The toolbar takes the top inset as its top padding, replacing whatever top
                    // padding it had.
                    requireView().findViewById<Toolbar>(R.id.toolbar)?.updatePadding(top = insets.systemWindowInsetTop)

                    requireView().findViewById<PracticalListView>(R.id.listview).updatePadding(
                            bottom = insets.systemWindowInsetBottom + listInitialBottom
                    )

                    /* Add margin for the webview */
                    requireView().findViewById<RichTextWebView>(R.id.detailView)
                        .setMargin(bottom = insets.systemWindowInsetBottom + requireView().findViewById<RichTextWebView>(R.id.detailView).paddingBottom)
                    requireView().findViewById<TutorialView>(R.id.tutorialView).updatePadding(
                            bottom = insets.systemWindowInsetBottom + tutorialInitialBottom
                    )
                }
            })

        }
    }

    override fun onResume() {
        super.onResume()

        // Announces this module's menu item id to the app on every resume.
        CoreApp.from(context!!).announceMenuitemChange("com.briterio.practical")


        // List mode reports an empty id and title. Detail mode reports the item's id and title,
        // and reports nothing when no item record was found.
        if (mIsList) {
            Analytics.getAnalytics().trackPracticalView("", "")
        } else if (mData != null) {
            Analytics.getAnalytics().trackPracticalView(mData!!.id.toString(), mData!!.title!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The collection reached the list still open in onViewCreated, so it is closed here when
        // the view goes away.
        if (requireView().findViewById<PracticalListView>(R.id.listview).collection != null)
            requireView().findViewById<PracticalListView>(R.id.listview).collection!!.close()
    }
}
