/*
 * Shows the terms text from a string resource in a TermsView, under a toolbar with a title and an
 * up button.
 */
package com.briterio.privacy.view

import android.os.Bundle
import com.briterio.base.view.CoreActivity
import com.briterio.privacy.R

/**
 * The terms and privacy statement, opened from the privacy intake step.
 */
class TermsActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_terms_activity)
        setToolbarTitle(getString(R.string.privacy_terms_title))
        injectViews()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TermsView>(R.id.termsView).bind(getString(R.string.privacy_terms_body))
    }
}
