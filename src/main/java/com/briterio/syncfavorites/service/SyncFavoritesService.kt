/*
 * Keeps the signed-in user's favorite performances in step with a remote API and fetches artist
 * recommendations. Each request passes through an interceptor that adds a bearer header while the
 * token is valid, and each operation checks the token again and ends quietly without it. Sending
 * posts the local favorite ids and, on success, saves them in shared preferences as the last
 * synced set. Fetching pages through remote favorites, replaces the local ones and saves the
 * result under the same key. The retry path compares that saved set with local favorites, and
 * recommendations are fetched on a plain thread, handed to providers, then announced by local
 * broadcast.
 */
package com.briterio.syncfavorites.service

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.model.model.ArtistIdRef
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.syncfavorites.api.FavoritesBody
import com.briterio.syncfavorites.api.IFavoritesApiService
import com.briterio.syncfavorites.api.PerformanceIdRef
import com.briterio.user.model.provider.RecommendationsProvider

import java.util.Calendar
import java.util.Vector

import retrofit.RequestInterceptor
import retrofit.RetrofitError

import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

class SyncFavoritesService(private val context: Context) {

    /**
     * Preference key for the last synced set of favorite ids as strings; sendFavoritesObservable
     * and updateFavoritesObservable write it and retrySendFavoritesObservable reads it.
     */
    val KEY_API_FAVS = "SyncFavoritesService.Api.Favorites"

    private val userManager = DataProviders.from(context)[UserManager::class.java] as UserManager
    private val performanceRepository = DatabaseStorage.get(context).getRepository(Performance::class.java) as PerformanceRepository
    private val favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java) as FavoritesDataProvider

    /**
     * Lazy, so the preferences file is opened on first use by an operation rather than in the
     * constructor.
     */
    private val sharedPrefs by lazy { context.getSharedPreferences("appm_sync_favorites", Context.MODE_PRIVATE) }

    private val favoritesService: IFavoritesApiService = Api.createRestAdapterBuilder(context)
            .setRequestInterceptor(object : RequestInterceptor {
                // Runs for every request and reads the token each time, so a token obtained after
                // this service was built is still used.
                override fun intercept(request: RequestInterceptor.RequestFacade) {
                    val token = userManager.token
                    if (token.isValid) {
                        request.addHeader("Authorization", "Bearer " + userManager.token.access_token)
                    }
                }

            }).build().create(IFavoritesApiService::class.java)

    /**
     * Sends only when a saved set exists and differs from local favorites. Example: saved {1,2}
     * and local {1,2,3} differ in count, so it sends; saved {1,2} and local {2,3} have equal
     * counts but {1} is left after subtraction, so it sends. If nothing was ever saved, it
     * completes empty.
     */
    fun retrySendFavoritesObservable(): Observable<Any> {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // The null default tells "never synced" apart from an empty synced set.
                    val savedSetFromApi = sharedPrefs.getStringSet(KEY_API_FAVS, null)
                    val localFavorites = favoritesDataProvider.favorites
                    if (savedSetFromApi != null && (savedSetFromApi.count() != localFavorites.count()
                                    || (savedSetFromApi - localFavorites).isNotEmpty())) {
                        sendFavoritesObservable()
                    } else {
                        Observable.empty()
                    }
                }
    }

    fun sendFavoritesObservable(): Observable<Any> {
        return Observable.create(object : Observable.OnSubscribe<Any> {

            override fun call(subscriber: Subscriber<in Any>) {
                // With an invalid token there is nothing to send: the observable completes at once.
                val token = userManager.token
                if (!token.isValid) {
                    subscriber.onCompleted()
                    return
                }

                val id_list = Vector<Int>()
                // Favorites are strings and only those that parse as Int are sent; ["12","x","7"]
                // gives [12, 7].
                favoritesDataProvider.favorites.mapNotNull { it.toIntOrNull() }.toCollection(id_list)

                try {
                    // The post is a blocking call on the subscribing thread; the retry path puts
                    // that thread on the io scheduler.
                    favoritesService.postFavorites(token.user_id.toString(), Api.edition(context), FavoritesBody(id_list))
                    // Written only after the post returns without a RetrofitError, so a failed
                    // send leaves the previous saved set for the retry comparison.
                    sharedPrefs.edit().putStringSet(KEY_API_FAVS, id_list.map { it.toString() }.toSet()).apply()
                    subscriber.onCompleted()
                } catch (error: RetrofitError) {
                    subscriber.onError(error)
                }
            }
        })
    }

    fun updateFavoritesObservable(): Observable<Any> {
        return Observable.create(object : Observable.OnSubscribe<Any> {

            override fun call(subscriber: Subscriber<in Any>) {
                // As with sending, an invalid token completes without a request.
                val token = userManager.token
                if (!token.isValid) {
                    subscriber.onCompleted()
                    return
                }

                val artists = favoritesDataProvider.getFavoriteArtists()
                artists?.size()

                object : PagedCall<PerformanceIdRef>() {

                    // local favorites are cleared once, when the first remote favorite arrives
                    var firstCall: Boolean = true

                    override fun onCall(page: Int): ApiResult<PerformanceIdRef> {
                        // Pages hold up to 100 items; the first page is requested with a null page
                        // number.
                        return favoritesService.getFavorites(token.user_id.toString(), Api.edition(context), 100, if (page == 1) null else page)
                    }

                    override fun onReceivedObject(obj: PerformanceIdRef, latestLocalChangeDate: Calendar?): Boolean {
                        // Local favorites are cleared only when a first remote item arrives, so an
                        // empty remote list leaves them untouched.
                        if (firstCall) {
                            favoritesDataProvider.clearFavorites()
                            firstCall = false
                        }
                        // Remote ids for performances missing from the local database are skipped.
                        if (performanceRepository.exists(obj.performance.toString())) {
                            favoritesDataProvider.setFavorited(obj.performance, true)
                        }
                        return false
                    }

                    override fun onFailure(page: Int, error: RetrofitError) {
                        super.onFailure(page, error)
                        // Errors reach the subscriber only after PagedCall's own failure handling
                        // has run.
                        subscriber.onError(error)
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        // Saves local favorites as they stand after paging, so a following retry
                        // finds them equal and sends nothing.
                        sharedPrefs.edit().putStringSet(KEY_API_FAVS, favoritesDataProvider.favorites.map { it.toString() }.toSet()).apply()
                        subscriber.onCompleted()
                    }
                }.start(context, PerformanceIdRef::class.java, "favorites")
            }
        })
    }

    /**
     * Used to retrieve and sync the user recommendations
     */
    public fun syncRecommendationsAsync() {
        // Starts a new thread on each call; the caller learns of the result only through the
        // broadcast sent on completion.
        Thread { this.syncRecommendations() }.start()
    }

    private fun syncRecommendations() {
        val token = userManager.token
        if (!token.isValid) {
            return
        }

        object : PagedCall<ArtistIdRef>() {

            /**
             * Collects artist ids across all pages so they are handed over in one batch at
             * completion.
             */
            private val mArtistIds = Vector<Int>()

            override fun onCall(page: Int): ApiResult<ArtistIdRef> {
                return favoritesService.getRecommendations(token.user_id , Api.edition(context), 100, if (page == 1) null else page)
            }

            override fun onReceivedObject(obj: ArtistIdRef, latestLocalChangeDate: Calendar?): Boolean {
                mArtistIds.add(obj.id)
                return false
            }

            override fun onCompleted() {
                super.onCompleted()
                // Ids are added under the source label "facebook" before the cards list is
                // rebuilt, so the rebuild can see them.
                DataProviders.from(context).get(RecommendationsProvider::class.java).addArtistIds(mArtistIds, "facebook")
                DataProviders.from(context).get(CardDataProvider::class.java).updateCardslist()

                // Sent after both providers are updated, so receivers of this action read the new
                // recommendations.
                val recoIntent = Intent(UserManager.ACTION)
                LocalBroadcastManager.getInstance(context).sendBroadcast(recoIntent)
            }
        }.start(context, ArtistIdRef::class.java, "user_recommendations")
    }

}
