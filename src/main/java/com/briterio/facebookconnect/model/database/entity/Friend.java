/*
 * Database entity for a friend, stored through FriendRepository; only the annotated fields are
 * mapped as columns, while the modification and deletion stamps and the favorite performance list
 * live on the object only.
 */
package com.briterio.facebookconnect.model.database.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.facebookconnect.model.database.repository.FriendRepository;

import java.util.List;
import java.util.Vector;

@Entity(repositoryClass = FriendRepository.class)
public class Friend implements BaseEntity {

    @Column @PrimaryKey
    public String id;

    @Column
    public String firstname;

    @Column
    public String lastname;

    @Column
    @Nullable
    public String arn_endpoint;

    @Column
    public String facebook_uid;

    public String modified_at = "";
    public String deleted_at;

    public List<FavoritePerformance> performance_favorites;

    @Override
    @NonNull
    public String getId() {
        return this.id;
    }

    /**
     * Flattens performance_favorites into FriendFavorite rows that pair this friend's id with each
     * performance id, so two favorites give two rows; a null list gives an empty list.
     */
    @NonNull
    public List<FriendFavorite> getFavorites() {
        List<FriendFavorite> friendFavoritesList = new Vector<>();
        if (this.performance_favorites != null) {
            for (FavoritePerformance performance: performance_favorites) {
                friendFavoritesList.add(new FriendFavorite(this.id, performance.id));
            }
        }
        return friendFavoritesList;
    }

    public static class FavoritePerformance {
        public String id;
    }
}
