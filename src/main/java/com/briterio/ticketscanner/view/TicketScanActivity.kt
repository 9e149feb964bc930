/*
 * Runs one scan-and-validate cycle at a time, using the loader's visibility as the busy flag.
 * onScanned shows the loader and pauses the scanner before calling the data provider, and onResume
 * won't restart the scanner while it shows. resumeScanning hides it again once a rejected code's
 * dialog is dismissed. A valid ticket opens its detail and ends the activity, and a refused camera
 * permission ends it at once.
 */
package com.briterio.ticketscanner.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import co.selrania.android.navigation.kotlin.startActivity

import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.dataconnector.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * Scans a ticket's barcode with the camera and validates it at the server. A valid ticket is
 * stored and its detail opens; a rejected code shows the server's message and scanning goes on.
 * When the ticket type needs more input, ValidationInputDialogFragment takes over.
 */
class TicketScanActivity : AppCompatActivity() {

    companion object {
        /**
         * The request code that onRequestPermissionsResult matches against this activity's camera
         * request.
         */
        private const val REQUEST_CAMERA = 1
    }

    /**
     * Looked up once, on the first scan.
     */
    private val ticketDataProvider: TicketDataProvider by lazy {
        DataProviders.from(this).get(TicketDataProvider::class.java)
    }

    /**
     * Found again on every access instead of being cached; the !! throws if the layout lacks the
     * view.
     */
    private val barcodeScanner: DecoratedBarcodeView
        get() = findViewById<DecoratedBarcodeView>(R.id.barcodeScanner)!!

    private val loader: ProgressBar
        get() = findViewById<ProgressBar>(R.id.loader)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ticketscanner_activity_scan)

        // Continuous, so that resuming the scanner after a rejected code scans again.
        barcodeScanner.decodeContinuous { onScanned(it) }

        // Asked only when not yet granted; the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onResume() {
        super.onResume()
        // While a code is being validated, coming back to the activity must not restart the
        // scanner, or a second code could be read mid-validation.
        if (loader.visibility != View.VISIBLE) {
            barcodeScanner.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        barcodeScanner.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grant array, as Android returns when the request is interrupted, gives null
        // from firstOrNull and so counts as refused.
        if (requestCode == REQUEST_CAMERA && grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            // No camera, nothing to scan with.
            finish()
        }
    }

    private fun onScanned(result: BarcodeResult) {
        // One code at a time: the scanner stays paused while the code is validated.
        if (loader.visibility == View.VISIBLE) return
        barcodeScanner.pause()
        barcodeScanner.visibility = View.GONE
        loader.visibility = View.VISIBLE

        // TicketType names are ZXing's BarcodeFormat names.
        ticketDataProvider.addTicket(this, TicketType.from(result.barcodeFormat.name), result.text) { success, ticket, errorMessage ->
            if (success && ticket != null) {
                // A missing code or identifier is tracked as an empty string.
                Analytics.getAnalytics().trackTicketAdded(
                    ticket.code ?: "",
                    ticket.identifier ?: "",
                    BriterioAnalytics.TicketAddedMethod.SCANNER,
                    BriterioAnalytics.TicketAddedResult.VALID
                )
                // ticket.id travels as the detail activity's ticketId extra, and finishing
                // afterwards keeps the scanner out of the back stack.
                startActivity(TicketDetailActivity::class) {
                    ticketId = ticket.id
                }
                finish()
            } else {
                // A failed validation may still return a ticket, whose code and identifier are
                // then tracked.
                Analytics.getAnalytics().trackTicketAdded(
                    ticket?.code ?: "",
                    ticket?.identifier ?: "",
                    BriterioAnalytics.TicketAddedMethod.SCANNER,
                    BriterioAnalytics.TicketAddedResult.INVALID
                )
                // The server's message is preferred over the generic text. However the dialog
                // closes, including back or an outside tap, the dismiss listener resumes scanning.
                AlertDialog.Builder(this)
                    .setTitle(R.string.wallet_scan_alert_error_title)
                    .setMessage(errorMessage ?: getString(R.string.wallet_scan_alert_error_body))
                    .setPositiveButton(R.string.general_alert_btn_ok, null)
                    .setOnDismissListener { resumeScanning() }
                    .show()
            }
        }
    }

    private fun resumeScanning() {
        // Hidden first, so onScanned accepts the next code.
        loader.visibility = View.GONE
        barcodeScanner.visibility = View.VISIBLE
        barcodeScanner.resume()
    }
}
