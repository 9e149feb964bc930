/*
 * Routes navigation URIs to music screens and hands data lookups to whichever streaming provider
 * module is installed. getData picks a provider module id by checking installed modules in a fixed
 * order, then forwards the key to that module's IModule feature. open reads the URI host and
 * returns a fragment. For "playlists", an empty path gives the playlist list and a first path
 * segment gives a player for that playlist. For "radio" or "audioradio", it gives a player for the
 * featured playlist. Any nav_title query parameter is copied into the fragment's arguments, and
 * every other host falls back to the default open.
 */
package com.briterio.musicplayer

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle

import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.base.model.provider.DataProviders
import com.briterio.intake.IntakeStep
import com.briterio.musicplayer.streaming.view.MusicStreamFragment
import com.briterio.musicplayer.view.radio.MusicRadioFragment
import com.briterio.musicplayer.view.radio.MusicRadioPlaylistsFragment
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.briterio.settings.SettingsItem

class Module : IModule {

    override fun onCreate(context: Context) {
        super.onCreate(context)
    }

    override fun onCreateWithUi(context: Context) {
        super.onCreateWithUi(context)
    }

    override fun <T : Any?> getData(context: Context, key: String): T? {
        // The target module comes from getImplementedModule; when no feature is returned for it,
        // the safe call makes getData return null.
        val moduleFeature = CoreApp.from(context).getModuleFeature<IModule>(getImplementedModule(context), IModule::class.java)
        return moduleFeature?.getData(context, key)
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        return super.getIntakeSteps(context)
    }

    /**
     * The Spotify module is checked first, so it wins when both providers are installed; with
     * neither installed the id is an empty string.
     */
    private fun getImplementedModule(context: Context): String {
        with(CoreApp.from(context)) {
            return when {
                hasModule("com.briterio.spotify") -> "com.briterio.spotify"
                hasModule("com.briterio.deezer") -> "com.briterio.deezer"
                else -> ""
            }
        }
    }

    /**
     * Same precedence as getImplementedModule, applied to the radio variants of the two providers.
     */
    private fun getImplementedRadioModule(context: Context): String {
        with(CoreApp.from(context)) {
            return when {
                hasModule("com.briterio.spotifyradio") -> "com.briterio.spotifyradio"
                hasModule("com.briterio.deezerradio") -> "com.briterio.deezerradio"
                else -> ""
            }
        }
    }

    override fun getModuleSharedPrefs(context: Context): SharedPreferences? {
        return super.getModuleSharedPrefs(context)
    }

    override fun getSettingItems(context: Context): List<SettingsItem> {
        return super.getSettingItems(context)
    }

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {

        // Null when the URI carries no nav_title parameter.
        val navTitle = uri.getQueryParameter("nav_title")
        when (uri.host) {
            "playlists" -> {
                // With host "playlists" and path "/abc", pathSegments is ["abc"], so playlistId is
                // "abc". With no path, the list screen is returned instead.
                if (uri.pathSegments.size == 0) {
                    return MusicRadioPlaylistsFragment().apply {
                        arguments = Bundle().apply {
                            // In this branch the key is only added when a title exists. The player
                            // branches below always put it, possibly as null.
                            if(navTitle != null) {
                                putString("nav_title", navTitle)
                            }
                        }
                    }
                } else {
                    val playlistId = uri.pathSegments[0]
                    val playlistProvider = DataProviders.from(context).get(PlaylistDataProvider::class.java)
                    // Only a provider that reports the playlist as a stream gives the streaming
                    // fragment. A missing provider or a false answer gives the radio fragment.
                    return (if (playlistProvider?.isPlaylistStream(playlistId) == true) MusicStreamFragment.createForPlaylist(playlistId)
                    else MusicRadioFragment.createForPlaylist(playlistId)).apply {
                        // The factory may already have set arguments such as the playlist id, so
                        // nav_title is added to that bundle rather than replacing it.
                        val bundle = arguments ?: Bundle()
                        arguments = bundle.apply {
                            putString("nav_title", navTitle)
                        }
                    }

                }
            }
            "radio", "audioradio" -> {
                val playlistProvider = DataProviders.from(context).get(PlaylistDataProvider::class.java)
                // When the featured playlist is a stream, its id comes from getFeaturedPlaylist.
                // Otherwise the radio fragment resolves the featured playlist itself from the
                // context.
                return (if(playlistProvider?.isFeaturedPlaylistStream() == true) MusicStreamFragment.createForPlaylist(playlistProvider.getFeaturedPlaylist()!!.id)
                else MusicRadioFragment.createForFeaturedPlaylist(context)).apply {
                    val bundle = arguments ?: Bundle()
                    arguments = bundle.apply {
                        putString("nav_title", navTitle)
                    }
                }
            }
        }

        // Reached only for hosts other than the three handled above, including a null host.
        return super.open(context, uri, options)
    }

    override fun handleData(context: Context, serviceProviderTag: String?, data: Map<String, Any>) {
        super.handleData(context, serviceProviderTag, data)
    }

}
