/*
 * Pairs a stored link string with a platform type, and the type decides both how the link's button
 * is styled and how the link is opened. Each Type constant carries a style resource and a lambda
 * that passes a context and a string to the matching SocialLinkUtil opener. getAnalyticsLink maps
 * the type to the analytics enum value reported when an artist's social link is clicked. launch
 * runs the type's lambda with the caller's arguments, so no state is shared beyond the immutable
 * value and type.
 */
package com.briterio.performers.model.database.entity

import android.content.Context
import androidx.annotation.StyleRes
import com.briterio.base.R
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.util.SocialLinkUtil

data class SocialLinkElement(
    @JvmField val value: String,
    @JvmField val type: Type,
) {
    /**
     * The when is used as a return expression, so it must cover every Type; adding a constant
     * without a branch here fails to compile. Most names map after dropping a suffix, e.g.
     * TIKTOK_USER gives TIKTOK and RESIDENT_ADVISOR_PROFILE gives RESIDENTADVISOR.
     */
    fun getAnalyticsLink(): BriterioAnalytics.ArtistClickSocialLinkLink {
        return when(type) {
            Type.WEBSITE -> BriterioAnalytics.ArtistClickSocialLinkLink.WEBSITE
            Type.LINKEDIN_USER -> BriterioAnalytics.ArtistClickSocialLinkLink.LINKEDIN
            Type.FACEBOOK_PAGE -> BriterioAnalytics.ArtistClickSocialLinkLink.FACEBOOK
            Type.TWITTER_USER -> BriterioAnalytics.ArtistClickSocialLinkLink.TWITTER
            Type.INSTAGRAM_USER -> BriterioAnalytics.ArtistClickSocialLinkLink.INSTAGRAM
            Type.TIKTOK_USER -> BriterioAnalytics.ArtistClickSocialLinkLink.TIKTOK
            Type.YOUTUBE_CHANNEL -> BriterioAnalytics.ArtistClickSocialLinkLink.YOUTUBE
            Type.VIMEO_CHANNEL -> BriterioAnalytics.ArtistClickSocialLinkLink.VIMEO
            Type.SPOTIFY_ARTIST -> BriterioAnalytics.ArtistClickSocialLinkLink.SPOTIFY
            Type.DEEZER_ARTIST -> BriterioAnalytics.ArtistClickSocialLinkLink.DEEZER
            Type.APPLEMUSIC_ARTIST -> BriterioAnalytics.ArtistClickSocialLinkLink.APPLEMUSIC
            Type.SOUNDCLOUD_USER -> BriterioAnalytics.ArtistClickSocialLinkLink.SOUNDCLOUD
            Type.TIDAL_ARTIST -> BriterioAnalytics.ArtistClickSocialLinkLink.TIDAL
            Type.SNAPCHAT_USER -> BriterioAnalytics.ArtistClickSocialLinkLink.SNAPCHAT
            Type.TWITCH_PROFILE -> BriterioAnalytics.ArtistClickSocialLinkLink.TWITCH
            Type.ANGHAMI_PROFILE -> BriterioAnalytics.ArtistClickSocialLinkLink.ANGHAMI
            Type.RESIDENT_ADVISOR_PROFILE -> BriterioAnalytics.ArtistClickSocialLinkLink.RESIDENTADVISOR
        }
    }


    /**
     * style is a style resource for this platform's artist detail button. launchFunction returns
     * the Boolean from the SocialLinkUtil opener it wraps.
     */
    enum class Type(
        @JvmField @StyleRes val style: Int,
        val launchFunction: (context: Context, value: String) -> Boolean
    ) {
        /**
         * Every constant pairs a style with a lambda that calls exactly one SocialLinkUtil method,
         * passing the context and value through unchanged.
         */
        WEBSITE(
            R.style.impl_artist_detail_btn_website,
            { c, v -> SocialLinkUtil.openWebsite(c, v) }
        ),
        LINKEDIN_USER(
            R.style.impl_artist_detail_btn_linkedin,
            { c, v -> SocialLinkUtil.openLinkedInProfile(c, v) }
        ),
        FACEBOOK_PAGE(
            R.style.impl_artist_detail_btn_facebook,
            { c, v -> SocialLinkUtil.openFacebookPage(c, v) }
        ),
        TWITTER_USER(
            R.style.impl_artist_detail_btn_twitter,
            { c, v -> SocialLinkUtil.openTwitterProfile(c, v) }
        ),
        INSTAGRAM_USER(
            R.style.impl_artist_detail_btn_instagram,
            { c, v -> SocialLinkUtil.openInstagramProfile(c, v) }
        ),
        SNAPCHAT_USER(
            R.style.impl_artist_detail_btn_snapchat,
            { c, v -> SocialLinkUtil.openSnapchatProfile(c, v) }
        ),
        TIKTOK_USER(
            R.style.impl_artist_detail_btn_tiktok,
            { c, v -> SocialLinkUtil.openTikTokProfile(c, v) }
        ),
        YOUTUBE_CHANNEL(
            R.style.impl_artist_detail_btn_youtube,
            { c, v -> SocialLinkUtil.openYoutubeChannel(c, v) }
        ),
        VIMEO_CHANNEL(
            R.style.impl_artist_detail_btn_vimeo,
            { c, v -> SocialLinkUtil.openVimeoProfile(c, v) }
        ),
        TWITCH_PROFILE(
            R.style.impl_artist_detail_btn_twitch,
            { c, v -> SocialLinkUtil.openTwitchProfile(c, v) }
        ),
        SPOTIFY_ARTIST(
            R.style.impl_artist_detail_btn_spotify,
            { c, v -> SocialLinkUtil.openSpotifyArtistPage(c, v) }
        ),
        DEEZER_ARTIST(
            R.style.impl_artist_detail_btn_deezer,
            { c, v -> SocialLinkUtil.openDeezerArtistPage(c, v) }
        ),
        APPLEMUSIC_ARTIST(
            R.style.impl_artist_detail_btn_applemusic,
            { c, v -> SocialLinkUtil.openAppleMusicArtistPage(c, v) }
        ),
        SOUNDCLOUD_USER(
            R.style.impl_artist_detail_btn_soundcloud,
            { c, v -> SocialLinkUtil.openSoundCloudProfile(c, v) }
        ),
        TIDAL_ARTIST(
            R.style.impl_artist_detail_btn_tidal,
            { c, v -> SocialLinkUtil.openTidalArtistPage(c, v) }
        ),
        ANGHAMI_PROFILE(
            R.style.impl_artist_detail_btn_anghami,
            { c, v -> SocialLinkUtil.openAnghamiProfile(c, v) }
        ),
        RESIDENT_ADVISOR_PROFILE(
            R.style.impl_artist_detail_btn_resident_advisor,
            { c, v -> SocialLinkUtil.openResidentAdvisorProfile(c, v) }
        )
        ;
    }

    // Opens the given value with this link's type handler
    fun launch(context: Context, value: String) {
        // This uses the value argument, not this element's own value field. The Boolean the lambda
        // returns is dropped, so callers cannot learn whether opening the link succeeded.
        type.launchFunction.invoke(context, value)
    }
}
