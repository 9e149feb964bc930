/*
 * Turns ticket URIs into fragments. For an add-ticket deep link, it also submits the code through
 * the ticket provider before returning the list fragment. onCreate must run before open, because
 * open reads the provider field that onCreate sets. A matching add link starts an addTicket call
 * whose callback logs analytics, then opens the ticket detail screen or shows an error dialog. Any
 * other "tickets" URI gets a fragment carrying the options, and all remaining URIs go to the
 * default open.
 */
package com.briterio.ticketscanner

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import co.selrania.android.navigation.kotlin.startActivity
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.ticketscanner.view.TicketDetailActivity
import com.briterio.ticketscanner.view.TicketFragment

class Module : IModule {

    /**
     * Assigned only in onCreate, so reading it in open before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ticketDataProvider: TicketDataProvider

    override fun onCreate(context: Context) {
        super.onCreate(context)
        ticketDataProvider = DataProviders.from(context).get(TicketDataProvider::class.java)
    }

    override fun open(
        context: Context,
        uri: Uri,
        options: Bundle?
    ): CoreFragment? {

        // Deep link of the form <urlScheme>tickets/add?code=...&validation_fields[]=...
        if ((uri.scheme == CoreApp.from(context).urlScheme.removeSuffix("://")) && (uri.host == "tickets") && (uri.path == "/add")) {
            // When the code parameter is absent, this stays null and the link falls through to the
            // plain "tickets" branch below, because its host is still "tickets".
            val code = uri.getQueryParameter("code")
            // Collects every value of the repeated key in order, or an empty list when none is
            // present.
            val validationInputsList = uri.getQueryParameters("validation_fields[]")
            if (code != null) {

                // The context must be an AppCompatActivity or this cast throws. The callback may
                // run after this method has already returned the fragment.
                ticketDataProvider.addTicket(context as AppCompatActivity,
                    type = null,
                    code = code,
                    validationFields = validationInputsList,
                    callback = { isValid, ticket, errorMessage ->
                        if (isValid && ticket != null) {
                            // A missing code or identifier is reported as an empty string rather
                            // than null.
                            Analytics.getAnalytics().trackTicketAdded(
                                ticket.code ?: "",
                                ticket.identifier ?: "",
                                BriterioAnalytics.TicketAddedMethod.LINK,
                                BriterioAnalytics.TicketAddedResult.VALID
                            )
                            // The detail screen receives the ticket id as a string.
                            context.startActivity<TicketDetailActivity> {
                                ticketId = ticket.id.toString()
                            }
                        } else {
                            // An invalid result that carries no error message is neither tracked
                            // nor shown to the user.
                            if (errorMessage != null) {
                                Analytics.getAnalytics().trackTicketAdded(
                                    ticket?.code ?: "",
                                    ticket?.identifier ?: "",
                                    BriterioAnalytics.TicketAddedMethod.LINK,
                                    BriterioAnalytics.TicketAddedResult.INVALID
                                )
                                AlertDialog.Builder(context)
                                    .setTitle(R.string.wallet_scan_alert_error_title)
                                    .setMessage(errorMessage)
                                    .setPositiveButton(R.string.general_alert_btn_ok, null)
                                    .show()
                            }
                        }
                    })
                // Returned straight away, whatever the outcome of the validation.
                return TicketFragment()
            }
        }

        // Catches every other "tickets" URI, including an add link without a code, and hands
        // options to the fragment as its arguments.
        if (uri.host == "tickets") {
            return TicketFragment().apply {
                arguments = options
            }
        }

        // Non-ticket URIs fall back to the IModule default.
        return super.open(context, uri, options)
    }

}
