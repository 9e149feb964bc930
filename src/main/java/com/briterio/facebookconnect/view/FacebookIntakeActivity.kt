/*
 * Hosts the intake fragment in a single container. The fragment is added only on a first start.
 * After recreation the fragment manager restores it, so adding it again would stack a second copy.
 */
package com.briterio.facebookconnect.view

import android.os.Bundle
import com.briterio.base.view.CoreActivity
import com.briterio.facebookconnect.R

/**
 * Shows the Facebook intake page on its own (link "intrologin"); with no next page to move to, the
 * page's login or skip closes this activity.
 */
class FacebookIntakeActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fbconnect_intake_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fbconnect_intake_container, FacebookIntakeFragment())
                .commit()
        }
    }
}
