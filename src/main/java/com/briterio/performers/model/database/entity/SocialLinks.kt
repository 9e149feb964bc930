/*
 * Holds a performer's social and streaming profile identifiers as nullable strings whose JSON keys
 * come from the SerializedName annotations. asList turns the fields that are set into an ordered
 * list of SocialLinkElement entries. The nested Serializer lets the ORM store the whole object as
 * one JSON text column. Both directions use the same Gson instance from Api, so the annotated keys
 * apply to the stored text as well.
 */
package com.briterio.performers.model.database.entity

import co.selrania.android.orm.serializer.core.SerializableTextFieldType
import com.briterio.base.model.api.Api
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class SocialLinks(
        @SerializedName("website")
        @JvmField
        var website: String? = null,

        @SerializedName("facebook_page_id")
        @JvmField
        var facebookPageId: String? = null,

        @SerializedName("twitter_user")
        @JvmField
        var twitterUser: String? = null,

        @SerializedName("linkedin_user")
        @JvmField
        var linkedinUser: String? = null,

        @SerializedName("instagram_user")
        @JvmField
        var instagramUser: String? = null,

        @SerializedName("tiktok_user")
        @JvmField
        var tiktokUser: String? = null,

        @SerializedName("youtube_channel_id")
        @JvmField
        var youtubeChannelId: String? = null,

        @SerializedName("vimeo_channel_id")
        @JvmField
        var vimeoChannelId: String? = null,

        @SerializedName("deezer_artist_id")
        @JvmField
        var deezerArtistId: String? = null,

        @SerializedName("spotify_artist_id")
        @JvmField
        var spotifyArtistId: String? = null,

        @SerializedName("soundcloud_user")
        @JvmField
        var soundcloudUser: String? = null,

        @SerializedName("applemusic_artist_id")
        @JvmField
        var applemusicArtistId: String? = null,

        @SerializedName("tidal_artist_id")
        @JvmField
        var tidalArtistId: String? = null,

        @SerializedName("reddit_page_id")
        @JvmField
        var redditPageId: String? = null,

        @SerializedName("snapchat_user")
        @JvmField
        var snapchatUser: String? = null,

        @SerializedName("twitch_user")
        @JvmField
        var twitchUser: String? = null,

        @SerializedName("anghami_artist_id")
        @JvmField
        var anghamiArtistId: String? = null,

        @SerializedName("resident_advisor_user")
        @JvmField
        var residentAdvisorUser: String? = null) {
    // Builds a new list on each call, adding one element for each non-null field in the fixed
    // order below. That order differs from the constructor order: Snapchat follows Instagram, and
    // Twitch follows Vimeo. An empty string is not null, so it still yields an element, and
    // all-null fields give an empty list. For example, website "a" with spotifyArtistId "b" gives
    // [WEBSITE "a", SPOTIFY_ARTIST "b"].
    fun asList(): List<SocialLinkElement> {
        val result = mutableListOf<SocialLinkElement>()

        website?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.WEBSITE)
        }

        facebookPageId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.FACEBOOK_PAGE)
        }

        twitterUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.TWITTER_USER)
        }

        linkedinUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.LINKEDIN_USER)
        }

        instagramUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.INSTAGRAM_USER)
        }

        snapchatUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.SNAPCHAT_USER)
        }

        tiktokUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.TIKTOK_USER)
        }

        youtubeChannelId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.YOUTUBE_CHANNEL)
        }

        vimeoChannelId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.VIMEO_CHANNEL)
        }

        twitchUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.TWITCH_PROFILE)
        }

        soundcloudUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.SOUNDCLOUD_USER)
        }

        spotifyArtistId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.SPOTIFY_ARTIST)
        }

        deezerArtistId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.DEEZER_ARTIST)
        }

        applemusicArtistId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.APPLEMUSIC_ARTIST)
        }

        tidalArtistId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.TIDAL_ARTIST)
        }

        anghamiArtistId?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.ANGHAMI_PROFILE)
        }

        residentAdvisorUser?.let {
            result += SocialLinkElement(it, SocialLinkElement.Type.RESIDENT_ADVISOR_PROFILE)
        }

        return result
    }

    // Lets the ORM persist SocialLinks as a single text value by converting the object to and from
    // JSON.
    class Serializer : SerializableTextFieldType<SocialLinks>() {
        override fun canSerialize(clazz: Class<*>?): Boolean {
            // Compares classes exactly, so a null class gives false.
            return SocialLinks::class.java == clazz
        }

        override fun deserialize(value: String?): SocialLinks {
            // Keys missing from the stored text leave their fields at their null defaults.
            return Api.getGson().fromJson(value, SocialLinks::class.java)
        }

        override fun serialize(obj: Any?): String {
            // The safe cast turns any object that is not a SocialLinks into null before it reaches
            // Gson, so such input is written as JSON null rather than as another type's fields.
            return Api.getGson().toJson(obj as? SocialLinks)
        }
    }
}
