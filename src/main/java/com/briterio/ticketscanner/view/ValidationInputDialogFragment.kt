/*
 * Asks for extra ticket details, showing the error message above one text input for each entry in
 * validationFields, and sends the scanned ticket code and typed values to
 * TicketDataProvider.addTicket. Inputs are collected in inflation order, so the value list follows
 * the order of validationFields. On success it dismisses, tracks a valid addition and opens the
 * ticket details. On failure it tracks an invalid addition and shows an error alert whose OK
 * resets a scanner in the host. Any dismissal finishes a TicketScanActivity host.
 */
package com.briterio.ticketscanner.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import co.selrania.android.navigation.kotlin.FragmentExtras
import co.selrania.android.navigation.kotlin.startActivity

import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.dataconnector.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.api.model.TicketApiInput
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.journeyapps.barcodescanner.DecoratedBarcodeView

class ValidationInputDialogFragment : DialogFragment() {

	var errorMessage: String? by FragmentExtras()
	var validationFields: ArrayList<TicketApiInput>? by FragmentExtras()
	var ticketTypeValue: String? by FragmentExtras()
	var ticketCode: String? by FragmentExtras()

	/**
	 * Holds the edit fields in the order of validationFields; onConfirmPressed reads them by
	 * position, so the i-th value belongs to the i-th field.
	 */
	var inputFields: MutableList<EditText> = mutableListOf()

	@SuppressLint("InflateParams")
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val layoutInflater = LayoutInflater.from(context)
		val contentView =
			layoutInflater.inflate(R.layout.ticketscanner_fragment_validation_input, null, false)

		//Add information about the input
		val contentContainer = contentView.findViewById<ViewGroup>(R.id.content_container)
		val txtTitle = contentView.findViewById<TextView>(R.id.txtTitle)

		txtTitle.text = errorMessage

		// A null field list adds no inputs, and a confirm then sends an empty value list.
		validationFields?.forEach { field ->
			val inputView = layoutInflater.inflate(R.layout.ticketscanner_li_input, contentContainer, false)

			val txtInputTitle = inputView.findViewById<TextView>(R.id.txtTitle)
			val editInputContent = inputView.findViewById<EditText>(R.id.editInput)

			txtInputTitle.text = field.text
			// The typed text takes the label's color, so both match in the dialog theme.
			editInputContent.setTextColor(
				txtInputTitle.currentTextColor
			)

			inputFields.add(editInputContent)

			//Add the view to the container
			contentContainer.addView(inputView)
		}
		val ctw: Context =
			ContextThemeWrapper(requireContext(), android.R.style.Theme_Material_Dialog_NoActionBar)


		//Build the dialog
		val dialog = AlertDialog.Builder(ctw)
			.setView(contentView)
			.setNegativeButton(R.string.general_alert_btn_cancel, null)
			.setPositiveButton(R.string.general_alert_btn_ok, object : DialogInterface.OnClickListener {
				override fun onClick(di: DialogInterface?, i: Int) {
					onConfirmPressed()
				}
			})
			.create()

		// Replacing the positive button's listener after show stops the AlertDialog from closing
		// on OK. The dialog then stays open while addTicket runs and closes only through dismiss()
		// on success; the listener given to the builder is overwritten.
		dialog.setOnShowListener(object : DialogInterface.OnShowListener {
			override fun onShow(di: DialogInterface?) {
				val button = (di as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
				button.setOnClickListener(View.OnClickListener {
					onConfirmPressed()
				})
			}
		})

		return dialog
	}

	override fun onDetach() {
		super.onDetach()
		// Without this, a dialog re-created on the same fragment would add its new fields after
		// stale ones, and confirm would send extra values.
		inputFields.clear()
	}

	/**
	 * Any dismissal, cancel included, finishes the hosting scan activity; another host (the main
	 * screen, for a ticket link) stays.
	 */
	override fun onDismiss(di: DialogInterface) {
		super.onDismiss(di)
		(activity as? TicketScanActivity)?.finish()
	}

	fun onConfirmPressed() {
		val inputs = inputFields.map { it.text.toString() } //->ArrayList

		// Needs an attached activity and a set ticketCode, since both are read with !! and throw
		// when null.
		DataProviders.from(this).get(TicketDataProvider::class.java).addTicket(
			activity!!,
			TicketType.from(ticketTypeValue),
			ticketCode!!,
			inputs
		) { success, ticket, errorMessage ->

			if (success) {
				dismiss()

				// Track
				Analytics.getAnalytics().trackTicketAdded(
					ticket?.code ?: "",
					ticket?.identifier ?: "",
					BriterioAnalytics.TicketAddedMethod.SCANNER,
					BriterioAnalytics.TicketAddedResult.VALID
				)

				// The details screen opens only when a ticket came back; a success without one
				// just closes the dialog.
				ticket?.let {

					// A scan host is finished before the details screen is started; both calls go
					// through activity, which is read again after finish.
					(activity as? TicketScanActivity)?.finish()
					//Open the ticket details.
					activity?.let { activity ->
						activity.startActivity(TicketDetailActivity::class) {
							ticketId = ticket.id
						}
					}
				}
			} else {
				//The ticket could not be added
				Analytics.getAnalytics().trackTicketAdded(
					ticket?.code ?: "",
					ticket?.identifier ?: "",
					BriterioAnalytics.TicketAddedMethod.SCANNER,
					BriterioAnalytics.TicketAddedResult.INVALID
				)

				val ctw: Context =
					ContextThemeWrapper(requireContext(), android.R.style.Theme_Material_Dialog_NoActionBar)

				// The input dialog stays open behind this alert, so the values can be corrected
				// and confirmed again.
				AlertDialog.Builder(ctw)
					.setTitle(R.string.wallet_scan_alert_error_title)
					.setMessage(errorMessage)
					.setPositiveButton(R.string.general_alert_btn_ok) { _, _ ->
						//Reset the scanner of the host, when the host is the scan screen
						activity?.findViewById<ProgressBar>(R.id.loader)?.visibility = View.GONE
						// On a host without these views, findViewById returns null and the reset
						// does nothing.
						activity?.findViewById<DecoratedBarcodeView>(R.id.barcodeScanner)?.visibility = View.VISIBLE
						activity?.findViewById<DecoratedBarcodeView>(R.id.barcodeScanner)?.resume()
					}
					.show()
			}
		}
	}
}
