/*
 * Opens the intent's data URI in a WebviewFragment placed in the content container, and finishes
 * at once when the intent has no URI.
 */
package com.briterio.webview.view

import android.os.Bundle
import com.briterio.base.R
import com.briterio.base.view.CoreActivity

/**
 * Shows the url of the intent data in a WebviewFragment, outside the home screen.
 */
class WebviewActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity)

        val url = intent.data
        if (url == null) {
            finish()
            return
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, which a second replace would discard.
        if (savedInstanceState == null) {
            val fragment = WebviewFragment().apply {
                arguments = Bundle().apply { putString(WebviewFragment.ARG_URL, url.toString()) }
            }
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content, fragment)
                    .commit()
        }
    }
}
