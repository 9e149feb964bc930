/*
 * Reacts to launch broadcasts by syncing favorites in the background when the user holds a token.
 * For the UI-launch or sync actions, it refreshes the token, retries pending sends and then
 * updates favorites. Only if all of that completes does it start the friend and recommendation
 * syncs. For the background action, it only sends favorites. Both chains run on the io scheduler,
 * and their errors are only printed.
 */
package com.briterio.syncfavorites.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.briterio.base.model.provider.DataProviders
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.syncfavorites.service.SyncFavoritesService

import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

class FavoritesLaunchReceiver : BroadcastReceiver()
{
  override fun onReceive(context: Context, intent: Intent)
  {
    val userManager = DataProviders.from(context).get(UserManager::class.java)!!
    val accessToken = userManager.token
    val favoritesService = SyncFavoritesService(context)
    val syncActions = arrayOf("com.briterio.core.launch.ui", "com.briterio.core.syncfavorites")
    // A missing token, or any other action, makes the background branch below the only one left to
    // match; otherwise nothing happens.
    if (accessToken.exists() && syncActions.contains(intent.action))
    {
      // Refresh the token silently, defaultIfEmpty continues with the current token when nothing is emitted.
      // It comes before observeOn: its switch unsubscribes what lies above it, and an observeOn worker
      // unsubscribed while its drain runs the favourites requests interrupts them.
      userManager.refreshTokenObservable().defaultIfEmpty(accessToken).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
          .flatMap { Observable.concat(favoritesService.retrySendFavoritesObservable(), favoritesService.updateFavoritesObservable()) }
          .subscribe(object : Subscriber<Any>()
          {
            override fun onNext(t: Any)
            {

            }

            override fun onError(e: Throwable)
            {
              (e as java.lang.Throwable).printStackTrace()
            }

            override fun onCompleted()
            {
              // Reached only when the token step and both favorites steps have completed without
              // error.
              userManager.syncFriendsAsync()
              favoritesService.syncRecommendationsAsync()
            }
          })
    }
    else if (accessToken.exists() && intent.action == "com.briterio.core.launch.ui.background")
    {
      favoritesService.sendFavoritesObservable().observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(object : Subscriber<Any>()
      {
        override fun onNext(t: Any)
        {

        }

        override fun onError(e: Throwable)
        {
          (e as java.lang.Throwable).printStackTrace()
        }

        override fun onCompleted()
        {

        }
      })
    }
  }
}
