/*
 * Locally stored card entity, persisted through the ORM annotations with CardRepository as its
 * repository. The int type constants are what card_type holds. getServerCardType turns that number
 * into a type name string defined on ServerCardType, falling back to Info. The other constant
 * groups hold artist update states, URI type names, social network names and Instagram media
 * kinds.
 */
package com.briterio.cards.model.database.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.cards.model.database.repository.CardRepository;
import com.briterio.edition.model.database.entity.ItemLink;

@Entity(repositoryClass = CardRepository.class)
public class Card implements BaseEntity {

    //region Constants

    public final static int TYPE_INFO = 1;
    /**
     * Type numbers are not contiguous: 2, 7 and 15 have no constant, and any such value falls back
     * to Info in getServerCardType.
     */
    public final static int TYPE_ARTISTRECOMMENDATION = 3;
    public final static int TYPE_ARTISTUPDATE = 4;
    public final static int TYPE_WARNING = 5;
    public final static int TYPE_PRACTICAL = 6;
    public final static int TYPE_COUNTDOWN = 8;
    public final static int TYPE_SOCIALLINK = 9;
    public final static int TYPE_FAVREMINDER = 10;
    public final static int TYPE_GOODBYE = 11;
    public final static int TYPE_INSTAGRAM = 13;
    /**
     * Declared out of numeric order; its value 12 sits between TYPE_GOODBYE and TYPE_INSTAGRAM.
     */
    public final static int TYPE_SOCIALLOGIN = 12;
    public final static int TYPE_NEWS = 14;
    public final static int TYPE_PROMO = 16;

    /**
     * Artist update states start at 0, unlike the card type numbers.
     */
    public final static int ARTIST_UPDATE_CANCELLED = 0;
    public final static int ARTIST_UPDATE_DELAYED = 1;
    public final static int ARTIST_UPDATE_REPLACED = 2;

    public final static String URITYPE_INTERNALLINK = "internal_link";
    public final static String URITYPE_APP = "external_app";
    public final static String URITYPE_LINK = "link";
    public final static String URITYPE_LINK_BROWSER = "link_browser";

    public static final String NTWRK_FB = "facebook";
    public static final String NTWRK_INSTAGRAM = "instagram";
    public static final String NTWRK_YT = "youtube";
    public static final String NTWRK_TWITTER = "twitter";
    public static final String NTWRK_SNAPCHAT = "snapchat";
    public static final String NTWRK_SPOTIFY = "spotify";
    public static final String NTWRK_DEEZER = "deezer";

    public static final String INSTAGRAM_TYPE_IMAGE = "image";
    public static final String INSTAGRAM_TYPE_VIDEO = "video";

    //endregion

    //region Fields

    @PrimaryKey(generate = true)
    @Column
    public int id;

    /**
     * Id from the server, separate from the generated local primary key that getId returns.
     */
    @Column
    @Nullable
    public String serverId;

    /**
     * Stored as a long but narrowed to an int in getServerCardType.
     */
    @Column
    public long card_type;

    @Column
    public long artist_id;

    @Column
    public long practical_id;

    @Column
    public long related_artist_id;

    @Column
    @Nullable
    public String title;

    @Column
    @Nullable
    public String subtitle;

    @Column
    @Nullable
    public String start_date;

    @Column
    @Nullable
    public String end_date;

    @Column
    @Nullable
    public String body;

    @Column
    @Nullable
    public String avatar;

    @Column
    @Nullable
    public String card_image;

    @Column
    public int priority;

    @Column
    public int feedorder;

    @Column
    public int instagram_likes;

    @Column
    public float instagram_aspectratio;

    @Column
    @Nullable
    public String tag;

    @Column
    @Nullable
    public String font_color;

    @Column
    @Nullable
    public String body_color;

    @Column
    @Nullable
    public String bg_color;

    @Column
    public String related_card_image;

    @Column
    public String related_title;

    @Column
    public String related_subtitle;

    /**
     * Has no initializer, so a new Card starts at 0, whereas ServerCard starts its own info_state
     * at -1.
     */
    @Column
    public int info_state;

    @Column
    @Nullable
    public String instagram_type;

    @Column
    @Nullable
    public String instagram_video_uri;

    @Column
    @Nullable
    public long instagram_id;

    @Column
    @Nullable
    public String instagram_code;

    @Column
    public long card_type_server_type_id;

    @Column
    @Nullable
    public String social_link_name;

    @Column
    @Nullable
    public String card_image_alignment;

    @Column
    public boolean hiddenByUser = false;

    /// If the card has to be shown or not
    @Column
    public boolean published = false;

    /**
     * Starts false and is read through isSwipeable.
     */
    @Column
    public boolean swipeable = false;

    @Column
    @Nullable
    public ItemLink link;

    @Column
    @Nullable
    public String action_tag;

    @Column
    @Nullable
    public ImageSet card_detail_image;

    @Column
    @Nullable
    public ImageSet card_background_image;

    /**
     * Starts true; the min and max version strings below are stored as given, without any parsing
     * in this class.
     */
    @Column
    public boolean android_enabled = true;

    @Column
    @Nullable
    public String android_min_version;

    @Column
    @Nullable
    public String android_max_version;

    //endregion

    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    @NonNull
    public String getId() {
        // The generated int key is returned as its decimal string, as the String return type of
        // BaseEntity's getId requires.
        return String.valueOf(id);
    }

    @NonNull
    public String getServerCardType() {
        // The long is narrowed to int before matching, so a value outside the int range wraps
        // first. For example, card_type 9 yields "Social" and 14 yields "NewsPost".
        switch ((int) card_type) {
            case TYPE_ARTISTUPDATE:
                return ServerCardType.ArtistUpdate;

            case TYPE_INFO:
                return ServerCardType.Info;

            case TYPE_WARNING:
                return ServerCardType.Warning;

            case TYPE_ARTISTRECOMMENDATION:
                return ServerCardType.ArtistRecommendation;

            case TYPE_PRACTICAL:
                return ServerCardType.Practical;

            case TYPE_PROMO:
                return ServerCardType.Promo;

            case TYPE_SOCIALLINK:
                return ServerCardType.SocialLink;

            case TYPE_SOCIALLOGIN:
                return ServerCardType.SocialLogin;

            case TYPE_FAVREMINDER:
                return ServerCardType.FavReminder;

            case TYPE_GOODBYE:
                return ServerCardType.Goodbye;

            case TYPE_COUNTDOWN:
                return ServerCardType.Countdown;

            case TYPE_INSTAGRAM:
                return ServerCardType.Instagram;

            case TYPE_NEWS:
                return ServerCardType.NewsPost;

            // Unknown numbers and TYPE_INFO both produce Info, so the result is never null.
            default:
                return ServerCardType.Info;
        }
    }
}
