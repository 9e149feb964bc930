/*
 * Mirrors the album web service into local tables and serves screens from them. onCreate must run
 * before sync, because sync uses the albumService that onCreate builds. sync pages through the
 * service and keeps the distinct albums in memory. When paging completes, it replaces both tables
 * with the published albums and their items, then broadcasts ACTION locally to receivers added
 * through subscribe.
 */
package com.briterio.albums.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.albums.model.api.AlbumService
import com.briterio.albums.model.entity.Album
import com.briterio.albums.model.entity.AlbumItem
import com.briterio.albums.model.repository.AlbumItemRepository
import com.briterio.albums.model.repository.AlbumRepository
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider

import java.util.ArrayList
import java.util.Calendar

import retrofit.RetrofitError

class AlbumDataProvider : DBDataProvider() {

    private lateinit var albumService: AlbumService
    /**
     * These are getters, so each access fetches the repository from the base provider again and
     * casts it.
     */
    private val albumRepository get() = getRepository(Album::class.java) as AlbumRepository
    private val albumItemRepository get() = getRepository(AlbumItem::class.java) as AlbumItemRepository

    companion object {
        /**
         * The class name serves as the action, so receivers added through subscribe match only
         * this provider's sync broadcast.
         */
        val ACTION = AlbumDataProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        albumService = Api[context].create(AlbumService::class.java)
    }

    fun subscribe(receiver: BroadcastReceiver)
    {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver)
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun sync()
    {
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)

        try {
            val albums = ArrayList<Album>()
            object : PagedCall<Album>() {

                override fun onCall(page: Int): ApiResult<Album> {
                    // The first page is requested without a page parameter
                    return albumService.getAlbums(festival, edition, childEdition,  if (page == 1) null else page)
                }

                // Adds only albums not yet collected, judged by Album's equality; returns true for
                // a repeat and false for a new one.
                override fun onReceivedObject(album: Album, latestLocalChangeDate: Calendar?): Boolean {
                    var alreadyCollected = false
                    if (albums.contains(album)) {
                        alreadyCollected = true
                    }
                    else {
                        albums.add(album)
                    }
                    return alreadyCollected
                }

                override fun onFailure(page: Int, error: RetrofitError) {
                    super.onFailure(page, error)
                    // Drops the pages already collected so they are not written.
                    albums.clear()
                }

                override fun onCompleted() {
                    super.onCompleted()

                    // Emptying both tables first removes albums and items that are unpublished or
                    // no longer returned by the service.
                    albumRepository.deleteAll()
                    albumItemRepository.deleteAll()

                    for (album in albums.filter { it.published }) {
                        // Null items count as 0; an album with five items stores 5.
                        album.itemCount = album.items?.size ?: 0
                        albumRepository.addOrReplace(album)

                        album.items?.forEach {
                            // Links each item to its album, which findByAlbum later matches on.
                            it.albumId = album.id
                            albumItemRepository.addOrReplace(it)
                        }
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION))
                }

            }.start(context, Album::class.java, "albums")

        } catch (e: Exception) {
            // Exceptions are logged here and not rethrown to the caller.
            ServiceProvider[CrashLoggingService::class.java].logException(e)
        }
    }

    fun getAll(): List<Album> {
        return albumRepository.getAllOrdered()
    }

    /**
     * Items live in their own table, so they are loaded by album id and attached here. A null id
     * becomes the string "null", and no match returns null.
     */
    fun getAlbum(albumId: Int?): Album? {
        val item = albumRepository.select(albumId.toString())
        item?.items = albumItemRepository.findByAlbum(albumId.toString())
        return item
    }

}
