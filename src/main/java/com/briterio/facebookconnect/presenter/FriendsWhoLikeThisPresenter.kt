/*
 * Shows, in a FriendsWhoLikeThisLayout, friends who liked any performance of one artist. Loading
 * is tried both on view attach and in setArtistId, and it proceeds only once an id is set and a
 * view is attached, so the two calls may come in either order. Likes are gathered per performance,
 * deduplicated by friend id and capped at maxNumberOfFriends.
 */
package com.briterio.facebookconnect.presenter

import android.text.TextUtils
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.presenter.Presenter
import com.briterio.facebookconnect.model.database.entity.Friend
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.view.widget.FriendsWhoLikeThisLayout
import com.briterio.performers.model.provider.ArtistDataProvider

class FriendsWhoLikeThisPresenter : Presenter<FriendsWhoLikeThisLayout>() {

    /**
     * Stays 0 until setArtistId runs; it limits each per-performance lookup and also the final
     * list.
     */
    private var maxNumberOfFriends: Int = 0

    private var artistId: String? = null

    override fun onViewAttached(view: FriendsWhoLikeThisLayout) {
        super.onViewAttached(view)

        tryToLoadData()
    }

    fun setArtistId(artistId: String, maxNumberOfFriends: Int) {
        this.maxNumberOfFriends = maxNumberOfFriends
        this.artistId = artistId
        tryToLoadData()

    }

    private fun tryToLoadData() {
        if (TextUtils.isEmpty(artistId)) {
            return
        }

        getView()?.let { view->

            val dataProvider = DataProviders.from(view.context).get(ArtistDataProvider::class.java)
            val userManager = DataProviders.from(view.context).get(UserManager::class.java)

            // Becomes null when the artist is unknown or has no performances, and that null is
            // passed straight to showFriends.
            val friends = dataProvider.find(artistId!!)?.let { artist ->
                artist.performances?.let { performances ->
                    // Loop over all artist performances
                    performances
                            // Create a list of all likes
                            .fold(mutableListOf<Friend>(), { list, p ->
                                list.addAll(userManager.whoLikesThisPerformance(p.id.toString(), maxNumberOfFriends))
                                list
                            })
                            // Make the list be a distinct list
                            .fold(mutableSetOf<String?>() to mutableListOf<Friend>(), { sf, it ->
                                // Return pair we have the set of id and the list of unique friends
                                sf.apply { if (sf.first.add(it.id)) sf.second.add(it) }
                            })
                            // Get the list part of the pair
                            .second
                            // filter with max friends
                            .take(maxNumberOfFriends)
                }
            }

            view.showFriends(friends)
        }

    }

}
