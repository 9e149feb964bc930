/*
 * Binds a social-network card to a feed item, setting its title, body, a network logo, a
 * background image and style-driven colours, typefaces and text metrics. onBind stores the card,
 * fills the text, then picks drawables and three style resources by comparing the card's social
 * link name against fixed strings. The style resources are applied through StyleUtil lookups in
 * styleContainer and styleTextView. The card's own background image, when it yields a URL, is
 * fetched with Picasso into imgBg. A click on the whole item uses the card stored by the latest
 * onBind.
 */
package com.briterio.feed.viewholder

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StyleRes

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.TypefaceUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.widget.NoveTextView

import com.briterio.base.util.StyleUtil
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.squareup.picasso.Picasso

class SocialCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {
    /**
     * Set on every onBind and read by onClick, so it always refers to the card currently shown by
     * this reused holder.
     */
    private var mCard: Card? = null

    /**
     * Looked up by the framework id android.R.id.content inside the item layout; it gets the
     * container background and supplies the height for imgBg.
     */
    internal var contentView: View
    internal var txtTitle: NoveTextView
    internal var txtBody: NoveTextView
    internal var imgImage: ImageView
    internal var imgBg: ImageView

    init {
        // Load outlets
        contentView = itemView.findViewById<View>(android.R.id.content)
        txtTitle = itemView.findViewById<View>(R.id.txt_title) as NoveTextView
        txtBody = itemView.findViewById<View>(R.id.txt_body) as NoveTextView
        imgImage = itemView.findViewById<View>(R.id.img_image) as ImageView
        imgBg = itemView.findViewById<View>(R.id.img_bg) as ImageView

        // Force background image to always be in sync with content height
        contentView.afterLayout { imgBg.setHeight(contentView.height) }

        // Attach the click listener
        itemView.setOnClickListener(this)
    }

    override fun onBind(card: Card) {
        val context = itemView.context
        mCard = card

        // Set the text
        txtTitle.text = card.title
        txtBody.text = card.body

        // Set the background
        Picasso.with(imgBg.context).cancelRequest(imgBg)

        val background = card.card_background_image
        // The screen width in pixels is passed to getUrl. If there is no background object or no
        // URL, the let block is skipped and no load starts.
        background?.getUrl(ScreenUtils.getWidthPx(imgBg.context))?.let {
            Picasso.with(imgBg.context)
                .load(it)
                .fit()
                .centerCrop()
                .into(imgBg)
        }

        // Set the social network logo & style to use
        if ("facebook" == card.social_link_name) {
            imgImage.setImageResource(R.drawable.img_action_facebook)
            imgBg.setImageResource(R.drawable.img_card_bg_social_facebook)

            styleContainer(context, R.style.cards_social_facebook_container)
            styleTitle(context, R.style.cards_social_facebook_title)
            styleBody(context, R.style.cards_social_facebook_body)
        } else if ("spotify" == card.social_link_name) {
            imgImage.setImageResource(R.drawable.img_action_spotify)
            imgBg.setImageResource(R.drawable.img_card_bg_connect_spotify)

            styleContainer(context, R.style.cards_login_spotify_container)
            styleTitle(context, R.style.cards_login_spotify_title)
            styleBody(context, R.style.cards_login_spotify_body)
        }else if ("deezer" == card.social_link_name) {
            imgImage.setImageResource(R.drawable.img_action_deezer)
            imgBg.setImageResource(R.drawable.img_card_bg_connect_deezer)

            styleContainer(context, R.style.cards_login_deezer_container)
            styleTitle(context, R.style.cards_login_deezer_title)
            styleBody(context, R.style.cards_login_deezer_body)
        } else if ("instagram" == card.social_link_name) {
            imgImage.setImageResource(R.drawable.img_action_instagram)
            imgBg.setImageResource(R.drawable.img_card_bg_social_instagram)

            styleContainer(context, R.style.cards_social_instagram_container)
            styleTitle(context, R.style.cards_social_instagram_title)
            styleBody(context, R.style.cards_social_instagram_body)
        } else if ("snapchat" == card.social_link_name) {
            imgImage.setImageResource(R.drawable.img_action_snapchat)
            imgBg.setImageResource(R.drawable.img_card_bg_social_snapchat)

            styleContainer(context, R.style.cards_social_snapchat_container)
            styleTitle(context, R.style.cards_social_snapchat_title)
            styleBody(context, R.style.cards_social_snapchat_body)
        } else if ("youtube" == card.social_link_name) {
            imgImage.setImageResource(R.drawable.img_action_video)
            imgBg.setImageResource(R.drawable.img_card_bg_social_youtube)

            styleContainer(context, R.style.cards_social_youtube_container)
            styleTitle(context, R.style.cards_social_youtube_title)
            styleBody(context, R.style.cards_social_youtube_body)
        } else if ("twitter" == card.social_link_name) {
            imgImage.setImageResource(R.drawable.img_action_twitter)
            imgBg.setImageResource(R.drawable.img_card_bg_social_twitter)

            styleContainer(context, R.style.cards_social_twitter_container)
            styleTitle(context, R.style.cards_social_twitter_title)
            styleBody(context, R.style.cards_social_twitter_body)
        } else { // Social network not available
            // Only the logo is cleared. The background, container and text styling stay as a
            // previous bind left them.
            imgImage.setImageDrawable(null)
        }

        // Loading the background not with the social network logo but the background specified on the card

        card.card_background_image?.getUrl(ScreenUtils.getWidthPx(imgBg.context))?.let {
            Picasso.with(imgBg.context)
                .load(it)
                .fit()
                .centerCrop()
                .into(imgBg)
        }
    }

    private fun styleContainer(context: Context, @StyleRes styleId: Int) {
        // A background drawable in the style wins. A colour is only looked up when no drawable is
        // found.
        var background = StyleUtil.getDrawableFromStyle(itemView.context, styleId, android.R.attr.background)
        if (background != null) {
            contentView.setBackgroundDrawable(background)
        } else {
            // A result of 0 counts as "not set", so a style whose background is the colour 0
            // leaves the current background unchanged.
            @ColorInt val bgColor = StyleUtil.getColorFromStyle(context, styleId, android.R.attr.background, 0)
            if (bgColor != 0) {
                contentView.setBackgroundColor(bgColor)
            }
        }
    }

    private fun styleTitle(context: Context, @StyleRes styleId: Int) {
        styleTextView(context, styleId, txtTitle)
    }

    private fun styleBody(context: Context, @StyleRes styleId: Int) {
        styleTextView(context, styleId, txtBody)
    }

    /**
     * Each attribute falls back to a default, so a style that lacks an attribute keeps that
     * property as the view already has it. The exceptions are all-caps, which is reset to false,
     * and the line-spacing multiplier, which is reset to 1.
     */
    private fun styleTextView(context: Context, @StyleRes styleId: Int, textView: NoveTextView) {
        // Style color
        @ColorInt val textColor = StyleUtil.getColorFromStyle(context, styleId, android.R.attr.textColor, 0)
        if (textColor != 0) {
            textView.setTextColor(textColor)
        }

        // Style typeface
        val typefaceName = StyleUtil.getStringFromStyle(context, styleId, com.briterio.base.R.attr.typeface)
        if (typefaceName != null && !typefaceName.isBlank()) {
            textView.typeface = TypefaceUtils.load(context, typefaceName)
        }

        // Style text size
        @Px val textSize = StyleUtil.getDimenFromStyle(context, styleId, android.R.attr.textSize, textView.textSize.toInt())
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

        // Style text case
        val textCase = StyleUtil.getBoolFromStyle(context, styleId, android.R.attr.textAllCaps, false)
        // This is set on every call, even when the style lacks textAllCaps, so caps from an
        // earlier card are turned off again.
        textView.isAllCaps = textCase

        // Line spacing
        val lineSpacing = StyleUtil.getFloatFromStyle(context, styleId, android.R.attr.lineSpacingMultiplier, 1f)
        // The existing extra spacing is kept and only the multiplier comes from the style.
        textView.setLineSpacing(textView.lineSpacingExtra, lineSpacing)
    }

    override fun onClick(v: View) {
        trackOnClick()
        // This relies on onBind having run first. If mCard is still null, the !! throws a
        // NullPointerException.
        openUri(v.context, mCard!!)
    }

    companion object {

        @JvmStatic
        fun from(parent: ViewGroup): SocialCardViewHolder {
            // With attachToRoot set to false, the parent is used only for layout params. Adding
            // the view to a parent is left to the caller.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_social, parent, false)
            return SocialCardViewHolder(view)
        }
    }

}
