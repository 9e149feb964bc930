/*
 * Builds, for each supported service, an app link and a web url from the value the server sends,
 * and passes both to open, which tries the app link inside that service's package before the web
 * url in any app that handles it. All attempts go through OpenAppUtil.start, so a missing app or
 * browser shows up as a false return rather than an exception. Services whose app link is null
 * have the web url tried inside their package first, and services without a package go straight to
 * the web.
 */
package com.briterio.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Opens a performer's social profile: in the service's app when it is installed, else on the web.
 * The values are the ids or user names the server sends (a full url is opened as it is).
 */
public class SocialLinkUtil {

    public static boolean openWebsite(@NonNull Context context, @NonNull String value) {
        String url = value.startsWith("http://") || value.startsWith("https://") ? value : "http://" + value;
        return open(context, null, null, url);
    }

    public static boolean openLinkedInProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "com.linkedin.android", "linkedin://profile/" + value, web(value, "https://www.linkedin.com/in/"));
    }

    public static boolean openFacebookPage(@NonNull Context context, @NonNull String value) {
        return open(context, "com.facebook.katana", "fb://page/" + value, web(value, "https://www.facebook.com/"));
    }

    public static boolean openTwitterProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "com.twitter.android", "twitter://user?screen_name=" + value, web(value, "https://twitter.com/"));
    }

    public static boolean openInstagramProfile(@NonNull Context context, @NonNull String value) {
        // The app attempt is an http link restricted to the Instagram package, so it opens there
        // only when that app accepts such links; otherwise the web url is tried.
        return open(context, "com.instagram.android", "http://instagram.com/_u/" + value, web(value, "https://www.instagram.com/"));
    }

    public static boolean openSnapchatProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "com.snapchat.android", "snapchat://add/" + value, web(value, "https://www.snapchat.com/add/"));
    }

    public static boolean openTikTokProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "com.zhiliaoapp.musically", null, web(value, "https://www.tiktok.com/@"));
    }

    public static boolean openYoutubeChannel(@NonNull Context context, @NonNull String value) {
        return open(context, "com.google.android.youtube", null, web(value, "https://www.youtube.com/channel/"));
    }

    public static boolean openVimeoProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "com.vimeo.android.videoapp", null, web(value, "https://vimeo.com/"));
    }

    public static boolean openTwitchProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "tv.twitch.android.app", "twitch://stream/" + value, web(value, "https://www.twitch.tv/"));
    }

    public static boolean openSpotifyArtistPage(@NonNull Context context, @NonNull String value) {
        return open(context, "com.spotify.music", "spotify:artist:" + value, web(value, "https://open.spotify.com/artist/"));
    }

    public static boolean openDeezerArtistPage(@NonNull Context context, @NonNull String value) {
        return open(context, "deezer.android.app", "deezer://www.deezer.com/artist/" + value, web(value, "https://www.deezer.com/artist/"));
    }

    public static boolean openAppleMusicArtistPage(@NonNull Context context, @NonNull String value) {
        return open(context, "com.apple.android.music", null, web(value, "https://music.apple.com/artist/"));
    }

    public static boolean openSoundCloudProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "com.soundcloud.android", null, web(value, "https://soundcloud.com/"));
    }

    public static boolean openTidalArtistPage(@NonNull Context context, @NonNull String value) {
        return open(context, "com.aspiro.tidal", null, web(value, "https://tidal.com/browse/artist/"));
    }

    public static boolean openAnghamiProfile(@NonNull Context context, @NonNull String value) {
        return open(context, "com.anghami", "anghami://artist/" + value, web(value, "https://play.anghami.com/artist/"));
    }

    public static boolean openResidentAdvisorProfile(@NonNull Context context, @NonNull String value) {
        // No package, so only the web page is tried.
        return open(context, null, null, web(value, "https://ra.co/dj/"));
    }

    /** A full url stays as it is, an id or user name goes after the service's web address. */
    @NonNull
    private static String web(@NonNull String value, @NonNull String prefix) {
        return value.startsWith("http://") || value.startsWith("https://") ? value : prefix + value;
    }

    /**
     * Tries the app link in the app's package first (when both are given), then the web url.
     */
    private static boolean open(@NonNull Context context, @Nullable String packageName, @Nullable String appUri, @NonNull String webUrl) {
        if (packageName != null) {
            // A null appUri falls back to the web url, still restricted to the package, so the
            // service's own app gets the first chance.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri != null ? appUri : webUrl));
            appIntent.setPackage(packageName);
            if (OpenAppUtil.start(context, appIntent)) {
                return true;
            }
        }
        // Reached when no package is given or no activity in the package took the intent; false
        // when nothing can show the page.
        return OpenAppUtil.start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
    }
}
