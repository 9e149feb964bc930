/*
 * Player view for live streams. It inflates the stream layout, reports its own analytics category,
 * and shows a non-positive duration as live instead of as a track length.
 */
package com.briterio.musicplayer.streaming.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.briterio.musicplayer.R
import com.briterio.musicplayer.view.BasePlayerView

class StreamingPlayerView : BasePlayerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    override fun getPlayerLayout(): View {
        return LayoutInflater.from(context).inflate(R.layout.stream_view_layout, this, false)
    }

    override fun getAnalyticsCategory(): String {
        return "stream player"
    }

    override fun setDuration(millis: Int) {
        // When the duration is 0 or negative, the scrubber max is set to 1 and the duration label
        // shows "LIVE" in place of a time.
        if(millis > 0)
            super.setDuration(millis)
        else {
            scrubber?.max = 1
            txtDuration?.text = "LIVE"
        }
    }

}
