/*
 * Shows a live countdown to a card's end date as day, hour, minute and second values, each with a
 * label that matches its number. onBind fills in the title and background image, and start parses
 * end_date and launches a one-second BriterioCountDownTimer. The timer calls back into tick, which
 * splits the remaining time and rewrites only the fields that changed. stop cancels the timer and
 * drops its back-reference to this holder. Taps are tracked and then routed through openUri.
 */
package com.briterio.feed.viewholder

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight

import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.squareup.picasso.Picasso

import kotlin.math.max

class CountdownCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    companion object {

        @JvmStatic
        fun from(parent: ViewGroup): CountdownCardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_countdown, parent, false)
            return CountdownCardViewHolder(view)
        }
    }

    /**
     * Epoch millis of the card's end date; it keeps its previous value when parsing in start
     * fails.
     */
    var countdownTime: Long = 0
    private var mCountDownTimer: BriterioCountDownTimer? = null
    private val imgBg: ImageView = ButterKnife.findById(itemView, R.id.img_bg)
    private val container: ViewGroup = ButterKnife.findById(itemView, R.id.container)
    private val txtTitle: TextView = ButterKnife.findById(itemView, R.id.txt_title)

    private val labelDays: TextView = ButterKnife.findById(itemView, R.id.label_days)
    private val labelHours: TextView = ButterKnife.findById(itemView, R.id.label_hours)
    private val labelMinutes: TextView = ButterKnife.findById(itemView, R.id.label_minutes)
    private val labelSeconds: TextView = ButterKnife.findById(itemView, R.id.label_seconds)
    private val valueDays: TextView = ButterKnife.findById(itemView, R.id.value_days)
    private val valueHours: TextView = ButterKnife.findById(itemView, R.id.value_hours)
    private val valueMinutes: TextView = ButterKnife.findById(itemView, R.id.value_minutes)
    private val valueSeconds: TextView = ButterKnife.findById(itemView, R.id.value_seconds)

    /**
     * The last values written by tick; -1 forces a redraw.
     */
    private var mSeconds = 0
    private var mMinutes = 0
    private var mHours = 0
    private var mDays = 0

    init {
        // Sizes the background image to the container's height once the container has been laid
        // out.
        container.afterLayout { imgBg.setHeight(container.height) }
    }

    override fun onBind(card: Card) {
        txtTitle.text = card.title
        txtTitle.visibility = if (card.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Cancelling the pending load and clearing the drawable stops a recycled holder from
        // showing, or later receiving, the previous card's image.
        Picasso.with(imgBg.context).cancelRequest(imgBg)
        imgBg.setImageDrawable(null)
        card.card_background_image?.let { image ->
            image.getUrl(ScreenUtils.getWidthPx(container.context))?.let {
                Picasso.with(imgBg.context)
                        .load(it)
                        .fit()
                        .centerCrop()
                        .into(imgBg)
            }
        }
        container.setOnClickListener(this)
    }

    override fun stop() {
        // clear cancels the timer and also drops its holder reference, so a late tick cannot
        // update this holder.
        mCountDownTimer?.let {
            it.clear()
            mCountDownTimer = null
        }
    }

    override fun start() {
        try {
            countdownTime = ISO8601Date.ISO8601.toCalendar(card!!.end_date!!).timeInMillis
        } catch (e: Exception) {
        }
        // Cancels any running timer before a new one replaces it, so a restart does not leave the
        // old timer ticking.
        mCountDownTimer?.cancel()

        // -1 never equals a computed value, so the first tick rewrites every field.
        mSeconds = -1
        mMinutes = -1
        mHours = -1
        mDays = -1

        mCountDownTimer = BriterioCountDownTimer(this, countdownTime - System.currentTimeMillis(), 1000L)
        // Draws zeros at once; the timer's own onTick then shows the real remaining time.
        tick(0)
        mCountDownTimer!!.start()
    }

    fun tick(millisUntilFinished: Long) {
        // A negative remaining time, from an end date in the past, is clamped to 0.
        val remainingSeconds = max(0, (millisUntilFinished / 1000).toInt())

        val context = itemView.context

        // Split the remaining time into seconds, minutes, hours and days
        val seconds: Int = remainingSeconds % 60
        // Example: 90061 s gives seconds 1, minutes 1501 % 60 = 1, hours 90000 / 3600 = 25, then
        // 25 % 24 = 1, and days (90000 - 24) / 86400 = 1.
        val minutes: Int = ((remainingSeconds - seconds) / 60) % 60
        val hours: Int = ((remainingSeconds - seconds - minutes * 60) / 60 / 60) % 24
        val days: Int = ((remainingSeconds - seconds - minutes * 60 - hours * 24) / 60 / 60 / 24)

        if (seconds != mSeconds) {
            valueSeconds.text = seconds.toString()
            // Each unit picks a zero, one or other string resource so the label agrees with the
            // number.
            labelSeconds.text = when (seconds) {
                0 -> context.getString(R.string.news_card_countdown_seconds_zero)
                1 -> context.getString(R.string.news_card_countdown_seconds_one)
                else -> context.getString(R.string.news_card_countdown_seconds_other)
            }
            mSeconds = seconds
        }

        if (minutes != mMinutes) {
            valueMinutes.text = minutes.toString()
            labelMinutes.text = when (minutes) {
                0 -> context.getString(R.string.news_card_countdown_minutes_zero)
                1 -> context.getString(R.string.news_card_countdown_minutes_one)
                else -> context.getString(R.string.news_card_countdown_minutes_other)
            }
            mMinutes = minutes
        }

        if (hours != mHours) {
            valueHours.text = hours.toString()
            labelHours.text = when (hours) {
                0 -> context.getString(R.string.news_card_countdown_hours_zero)
                1 -> context.getString(R.string.news_card_countdown_hours_one)
                else -> context.getString(R.string.news_card_countdown_hours_other)
            }
            mHours = hours
        }

        if (days != mDays) {
            valueDays.text = days.toString()
            labelDays.text = when (days) {
                0 -> context.getString(R.string.news_card_countdown_days_zero)
                1 -> context.getString(R.string.news_card_countdown_days_one)
                else -> context.getString(R.string.news_card_countdown_days_other)
            }
            mDays = days
        }
    }

    override fun onClick(view: View) {
        // Tracks the tap first, then opens the card only when one is bound.
        trackOnClick()
        card?.let {
            openUri(view.context, it)
        }
    }

    /**
     * Holds a nullable back-reference to the holder so clear can break the link when the timer is
     * stopped or finishes.
     */
    class BriterioCountDownTimer(private var mHolder: CountdownCardViewHolder?, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        fun clear() {
            cancel()
            mHolder = null
        }

        override fun onTick(millisUntilFinished: Long) {
            // Ticks that arrive after clear are ignored.
            mHolder?.tick(millisUntilFinished) ?: return
        }

        override fun onFinish() {
            clear()
        }
    }
}
