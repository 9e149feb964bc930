/*
 * Shows one stored ticket: its custom detail rows, an optional banner image, a barcode drawn from
 * its code and an editable description. The ticket is loaded lazily from TicketDataProvider by
 * ticketId, so ticketId must be set before the view is created. onViewCreated builds the whole
 * screen, defers barcode drawing until imgBarcode has been laid out, and saves the description
 * when the user presses Done. onPause saves it again, but only if the text no longer matches the
 * ticket.
 */
package com.briterio.ticketscanner.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.navigation.kotlin.FragmentExtras
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.utils.hideKeyboard

import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.CoreFragment
import com.briterio.dataconnector.ticket.Ticket
import com.briterio.dataconnector.ticket.TicketType
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.model.asBarcodeFormat
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.tickettypes.provider.TicketTypesDataProvider
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.ticketscanner_fragment_detail.*

import java.text.SimpleDateFormat
import java.util.Locale

class TicketDetailFragment : CoreFragment() {
    private val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())

    private val ticketDataProvider: TicketDataProvider by lazy {
        DataProviders.from(this).get(TicketDataProvider::class.java)
    }

    /**
     * Must be set before ticket is first read, because ticket dereferences it with !!.
     */
    var ticketId: String? by FragmentExtras()

    /**
     * Lazy, so the provider is queried once and onViewCreated, the Done listener and onPause all
     * edit and store the same Ticket instance.
     */
    private val ticket by lazy {
        ticketDataProvider.getTicket(ticketId!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ticketscanner_fragment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no stored ticket for this id the host activity is closed and nothing else is set
        // up.
        val ticket = ticket ?: run {
            activity!!.finish()
            return
        }

        // Hint color is a translucent variant of the subtitle text color
        val textColor = StyleUtil.getColorFromStyle(view.context, R.style.ticket_detail_subtitle, android.R.attr.textColor, Color.BLACK)
        // Opaque colours are negative as Int, so they take the else branch: opaque black
        // 0xFF000000 plus 0xA0000000 wraps to 0x9F000000, keeping RGB and lowering alpha to 0x9F.
        val color = if (textColor > 0xFFFFFF) textColor - 0x60000000 else (textColor + 0xA0000000).toInt()

        editDescription?.setHintTextColor(color)
        editDescription?.hint = Html.fromHtml("<i>${editDescription?.hint}</i>")

        @SuppressLint("InflateParams")
        val inflater = LayoutInflater.from(view.context)

        // Rows are added in the order the ticket lists them; a null detail or item list adds none.
        ticket.customDataDetail?.items?.forEach {
            addItem(inflater, it.title, it.value, it.link)
        }

        if (imgBanner != null) {
            val dataProvider = DataProviders.from(view.context).get(TicketTypesDataProvider::class.java)
            val ticketType = ticket.identifier?.let { dataProvider.getTicketType(it) }
            // Clears any pending load for this view so an older request cannot overwrite the
            // banner.
            Picasso.with(context).cancelRequest(imgBanner)
            if (ticketType != null && ticketType.detailImage?.isNotEmpty() == true) {
                // Asks for an image URL sized to the screen width in pixels.
                val url = ticketType.detailImage?.getUrl(ScreenUtils.getWidthPx(view.context))
                url?.let {
                    Picasso.with(context)
                            .load(it)
                            .placeholder(imgBanner?.drawable)
                            .into(imgBanner)
                }
            }
        }

        // Before layout imgBarcode.width is 0, which is why encoding waits for it.
        imgBarcode.afterLayout {
            generateBarcode(ticket)
        }
        editDescription?.setText(ticket.customDescription)
        editDescription?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editDescription?.hideKeyboard()
                    editDescription?.isCursorVisible = false
                    imgBarcode?.requestFocus()
                    // Saves straight away, so onPause later sees matching text and skips a second
                    // store.
                    ticket.customDescription = editDescription?.text.toString()
                    ticketDataProvider.store(ticket)
                    return true
                }

                // Returning false lets other editor actions run their default handling.
                return false
            }
        })
    }

    private fun generateBarcode(ticket: Ticket) {
        if (ticket.type == TicketType.QR_CODE) {
            // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift.
            txtBarcode.visibility = View.INVISIBLE
        } else {
            txtBarcode.text = ticket.code
            txtBarcode.visibility = View. VISIBLE
        }

        // CUSTOM and unknown types have no barcode format: only the code text is shown.
        val format = ticket.type?.asBarcodeFormat() ?: return
        val multiFormatWriter = MultiFormatWriter()
        // A 600 px wide image gives a 600 by 200 bit matrix.
        try {
            // Width is the image width and height a third of it.
            val bitMatrix = multiFormatWriter.encode(ticket.code, format, imgBarcode.width, imgBarcode.width / 3)
            imgBarcode.setImageBitmap(BarcodeEncoder().createBitmap(bitMatrix))
        } catch (e: IllegalArgumentException) {
            // No encoder for this format: only the code text is shown.
        } catch (e: WriterException) {
            // Ignored
        }
    }

    /**
     * Inflates one detail row into infoContainer; a row with a link shows its value in the
     * link-styled text view, otherwise in the plain subtitle view.
     */
    private fun addItem(inflater: LayoutInflater, title: String?, subTitle: String?, link: ItemLink? = null) {
        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.ticketscanner_detail_li_info, infoContainer, false)
        val txtSubTitle = if (link != null) {
            view.findViewById<TextView>(R.id.txtInfoLink)
        } else {
            view.findViewById<TextView>(R.id.txtInfoSubtitle)
        }
        view.findViewById<TextView>(R.id.txtInfoTitle).text = title
        txtSubTitle.text = subTitle
        // Only the chosen text view is made visible.
        txtSubTitle.visibility = View.VISIBLE

        view.onClick {
            // Rows without a link still take clicks but do nothing.
            link?.executeAction(it.context)
        }

        infoContainer?.addView(view)
    }

    override fun onPause() {
        super.onPause()
        // Stores only when the edited text differs from the ticket, so leaving the screen
        // unchanged writes nothing.
        if (editDescription?.text?.toString() != ticket?.customDescription) {
            ticket?.customDescription = editDescription?.text?.toString()
            ticket?.let {
                ticketDataProvider.store(it)
            }
        }
    }
}
