/*
 * Base holder for feed cards. bind stores the card, clears the detail flag and hands off to the
 * subclass's onBind; start and stop are lifecycle hooks that subclasses may override. Taps go
 * through openUri, which either opens CardDetailActivity with the card's id or runs the card's
 * link action. trackOnClick reports the tap to analytics.
 */
package com.briterio.feed.viewholder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.briterio.base.analytics.Analytics
import com.briterio.base.util.ActivityUtil
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.presentation.CardDetailActivity

abstract class CardViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var card: Card? = null
        private set

    private var mHasDetail = false

    fun bind(card: Card) {
        // Reset on every bind so a recycled holder does not keep the previous card's detail flag,
        // which means setHasDetail must be called after bind.
        this.mHasDetail = false
        this.card = card
        onBind(card)
    }

    fun setHasDetail(b: Boolean) {
        mHasDetail = b
    }

    fun hasDetail(): Boolean {
        return mHasDetail
    }

    abstract fun onBind(card: Card)

    open fun start() {}

    open fun stop() {}

    /**
     * Returns false when the URI contains any of the listed hosts or a #live marker; a null URI
     * yields true.
     */
    protected open fun supportsOpeningInWebview(uri: String?): Boolean {
        return !(uri?.contains("youtube.com") == true || uri?.contains("youtu.be") == true || uri?.contains("radiodour.be") == true || uri?.contains("#live") == true)
    }

    fun openUri(context: Context, card: Card, vararg transitionViews: View) {
        openUri(context, card, false, *transitionViews)
    }

    /**
     * forceUriHandling skips the detail screen even when hasDetail is set; with no detail screen
     * and a null link, nothing happens.
     */
    fun openUri(context: Context, card: Card, forceUriHandling: Boolean, vararg transitionViews: View) {
        if (hasDetail() && !forceUriHandling) {
            val detailIntent = Intent(context, CardDetailActivity::class.java)
            val data = Bundle()
            data.putString("id", card.getId())
            detailIntent.putExtras(data)

            ActivityUtil.startActivity(context, detailIntent, *transitionViews)
        } else if (card.link != null){
            card.link!!.executeAction(context)
        }
    }

    protected open fun trackOnClick() {
        this.card?.run {
            Analytics.getAnalytics().trackCardTapped(this.serverId ?: "", this.title ?: "", this.card_type.toString(), this.getServerCardType())
        }
    }
}
