/*
 * Sets the reason line of a recommendation card from a nullable artist name, looking up
 * txt_suggestion among the inflated children on each call.
 */
package com.briterio.spotify.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.briterio.spotify.R

/**
 * Detail line of a Spotify recommendation card: why the artist is recommended, naming the artist
 * the suggestion came from when there is one, else the followed artists on Spotify.
 */
class SpotifyRecommendationDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun setSuggestionArtistName(artistName: String?) {
        // Null and empty names both choose the followed text; otherwise the literal {artist_name}
        // placeholder in the suggested text takes the name.
        findViewById<TextView>(R.id.txt_suggestion).text =
                if (artistName.isNullOrEmpty()) context.getString(R.string.spotify_recommendation_followed)
                else context.getString(R.string.spotify_recommendation_suggested).replace("{artist_name}", artistName)
    }
}
