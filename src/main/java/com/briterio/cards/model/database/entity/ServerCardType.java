/*
 * Server-defined card type stored through the ORM, with its primary key read from the card_type_id
 * JSON name via Gson. It carries three priorities and a list limit. Its string constants are the
 * type names that Card maps its numeric types onto.
 */
package com.briterio.cards.model.database.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.cards.model.database.repository.ServerCardTypeRepository;
import com.google.gson.annotations.SerializedName;

@Entity(repositoryClass = ServerCardTypeRepository.class)
public class ServerCardType implements BaseEntity {
    //region Constants

    public static final int PRIORITY_MAX = 999;

    /**
     * Constant names and values differ for some entries, for example SocialLink is "Social" and
     * SocialLogin is "Connect". The two MusicStreaming names have no Card type mapped to them.
     */
    public static final String Info = "Info";
    public static final String ArtistRecommendation = "ArtistRecommendation";
    public static final String ArtistUpdate = "ArtistUpdate";
    public static final String Warning = "Warning";
    public static final String Practical = "Practical";
    public static final String Promo = "Promo";
    public static final String MusicStreamingSuggestion = "MusicStreamingSuggestion";
    public static final String MusicStreamingRecommendation = "MusicStreamingRecommendation";
    public static final String SocialLink = "Social";
    public static final String SocialLogin = "Connect";
    public static final String FavReminder = "FavReminder";
    public static final String Goodbye = "Goodbye";
    public static final String Countdown = "Countdown";
    public static final String Instagram = "InstagramPost";
    public static final String NewsPost = "NewsPost";

    //endregion

    //region Fields

    @PrimaryKey
    @Column
    @SerializedName("card_type_id")
    public long id;

    @Column
    @Nullable
    public String card_type_name;

    /**
     * All three priorities start at PRIORITY_MAX, 999, when no value is supplied.
     */
    @Column
    public int priority_before = PRIORITY_MAX;

    @Column
    public int priority_during = PRIORITY_MAX;

    @Column
    public int priority_after = PRIORITY_MAX;

    @Column
    public int list_limit = Integer.MAX_VALUE;

    /**
     * Starts at 0, the same value that ServerCard names SWIPEABLE_NA.
     */
    @Column
    public int is_swipeable = 0;

    public String deleted_at;

    public String modified_at = "";

    //endregion

    //region Public Methods

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Zero or negative limits mean no limit: 0 or -1 return Integer.MAX_VALUE, while 5 returns 5.
     */
    public int getListLimit() {
        return list_limit <= 0 ? Integer.MAX_VALUE : list_limit;
    }

    //endregion
}
