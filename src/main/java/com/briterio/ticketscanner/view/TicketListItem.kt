/*
 * A ticket row for a list: bind() keeps the ticket and rebuilds the info column, and also fetches
 * the ticket type's background image. The info column gets up to three title/value rows, taken
 * from the ticket's custom data and its description. The ticket type is looked up by the ticket's
 * identifier and supplies the text colours and the image. onFinishInflate() sets up a click that
 * opens the detail screen for whichever ticket was bound last, and it sizes the info column from
 * the background width once layout is done.
 */
package com.briterio.ticketscanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.navigation.kotlin.startActivity
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setWidth
import co.selrania.android.ui.widget.NoveFrameLayout
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.dataconnector.ticket.Ticket
import com.briterio.ticketscanner.R
import com.briterio.tickettypes.provider.TicketTypesDataProvider
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

class TicketListItem(context: Context, attrs: AttributeSet?) : NoveFrameLayout(context, attrs), IBindableView<Ticket> {

    private var model: Ticket? = null

    private val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)

    override fun onFinishInflate() {
        super.onFinishInflate()

        onClick {
            context.startActivity(TicketDetailActivity::class) {
                ticketId = model?.id.toString()
            }

            Analytics.getAnalytics().trackTicketSelected(model?.id ?: "", model?.identifier ?: "")
        }

        // The image's width is only known after it has been laid out, so the info column waits for
        // both layouts before setting its width.
        findViewById<ImageView>(R.id.imgBg)?.afterLayout {
            val imgBg = this
            this@TicketListItem.findViewById<LinearLayout>(R.id.infoContainer)?.afterLayout {
                // The info column spans 60% of the background image width
                setWidth((imgBg.width * 0.6).roundToInt())
            }
        }
    }

    override fun bind(model: Ticket) {
        this.model = model

        val infoContainer = findViewById<LinearLayout>(R.id.infoContainer)
        // A row can be bound again to another ticket, so the old info rows are cleared; otherwise
        // the new rows would be added after the previous ticket's rows.
        infoContainer.removeAllViews()

        val info = ArrayList<Pair<String, String>>()
        // At most the first two custom items are used, and items with a null title or value are
        // dropped, so info now holds 0 to 2 pairs.
        model.customDataList?.items?.take(2)?.forEach {
            if (it.title != null && it.value != null) {
                info.add(it.title!! to it.value!!)
            }
        }
        model.customDescription.let {
            if (!it.isNullOrEmpty()) {
                // info has at most two entries here, so the index equals info.size and the
                // description is appended last. For example, with one custom pair the description
                // goes to index 1.
                info.add(info.take(2).size, context.getString(R.string.wallet_input_description_title) to it)
            }
        }

        val ticketTypeDataProvider = DataProviders.from(context).get(TicketTypesDataProvider::class.java)
        // Without an identifier no type is resolved, and colours and image stay at the layout
        // defaults.
        val ticketType = model.identifier?.let { ticketTypeDataProvider.getTicketType(it) }

        val titleColor = ticketType?.titleColor
        val valueColor = ticketType?.valueColor

        val inflater = LayoutInflater.from(context)
        // The list can hold at most three pairs, one per inflated info row.
        info.take(3).forEach {
            val infoView = inflater.inflate(R.layout.ticketscanner_overview_li_info, infoContainer, false)
            infoView.findViewById<TextView>(R.id.txtInfoTitle).text = it.first
            infoView.findViewById<TextView>(R.id.txtInfoSubtitle).text = it.second
            // Each row is newly inflated, so a type without colours falls back to the layout's own
            // text colours.
            if (titleColor != null) {
                infoView.findViewById<TextView>(R.id.txtInfoTitle).setTextColor(titleColor)
            }
            if (valueColor != null) {
                infoView.findViewById<TextView>(R.id.txtInfoSubtitle).setTextColor(valueColor)
            }

            findViewById<LinearLayout>(R.id.infoContainer).addView(infoView)
        }

        // Cancels any load still pending from an earlier bind, so an old ticket's image can't land
        // after rebinding.
        Picasso.with(context).cancelRequest(findViewById<ImageView>(R.id.imgBg))
        val image = ticketType?.image
        if (image != null && !image.isEmpty()) {
            val url = image.getUrl(ScreenUtils.getWidthPx(context))
            if (url != null) {
                // The current drawable serves as placeholder, so the earlier image stays visible
                // until the new one arrives.
                Picasso.with(context).load(url)
                        .placeholder((findViewById<ImageView>(R.id.imgBg)).drawable)
                        .into((findViewById<ImageView>(R.id.imgBg)))
            }
        }
    }
}
