/*
 * Card as received from the server API and stored through the ORM with ServerCardRepository. The
 * nested objects replace_artist, instagram_dimensions and styling have no column; preSave runs
 * before each insert and update and copies them into flat columns. The card type is a lazy
 * many-to-one reference resolved through card_type_id. isActive decides from start_date and
 * end_date whether the current time lies strictly inside the card's window.
 */
package com.briterio.cards.model.database.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ImageSet;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.cards.model.database.repository.ServerCardRepository;
import com.briterio.edition.model.database.entity.ItemLink;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Entity(repositoryClass = ServerCardRepository.class)
public class ServerCard implements BaseEntity {
    //region Constants

    /** Swipeable value N/A */
    public final static int SWIPEABLE_NA = 0;

    /** Swipeable */
    public final static int SWIPEABLE_YES = 1;

    /** Not swipeable */
    public final static int SWIPEABLE_NO = 2;

    //endregion

    //region Fields

    @PrimaryKey
    @Column
    public long id;

    @Column
    public long artist_id;

    @Column
    public long practical_id;

    /**
     * Not a column; only its id is kept, copied into replace_artist_id by preSave.
     */
    @Nullable
    public ArtistRef replace_artist;
    @Column
    public int replace_artist_id;

    @Column
    @Nullable
    public String start_date;

    @Column
    @Nullable
    public String end_date;

    @Column
    @Nullable
    public String instagram_type;

    /**
     * Not a column; preSave reduces it to instagram_aspectratio.
     */
    @Nullable
    public InstagramDimensions instagram_dimensions;
    @Column
    public float instagram_aspectratio;

    @Column
    public String instagram_video_uri;

    @Column
    public int instagram_likes;

    @Column
    @Nullable
    public long instagram_id;

    @Column
    @Nullable
    public String instagram_code;

    @Column
    public int priority;

    /**
     * Holds one of the SWIPEABLE_ constants; a card that never sets it stays at SWIPEABLE_NA.
     */
    @Column
    public int is_swipeable = SWIPEABLE_NA;

    @Column
    @Nullable
    public String avatar;

    @Column
    @Nullable
    public String title;

    @Column
    @Nullable
    public String body;

    @Column
    @Nullable
    public String card_image;

    @Column
    public long card_type_id;

    /**
     * Transient, so Java serialization skips it; the ORM resolves it lazily from card_type_id.
     */
    @ManyToOne(mappedBy = "card_type_id")
    @Nullable
    public transient LazyEntity<ServerCardType> serverCardType;

    @Column
    public String tag;

    @Column
    @Nullable
    public String title_font_color;

    @Column
    @Nullable
    public String bg_color;

    @Column
    @Nullable
    public String card_image_alignment;

    /** The state of info cards */
    @Column
    public int info_state = -1;

    @Column
    @Nullable
    public String styling_bg_color;

    @Column
    @Nullable
    public String styling_title_color;

    @Column
    @Nullable
    public String styling_body_color;

    @Column
    @Nullable
    public String social_link_name;

    @Column
    @Nullable
    public String news_feed_external_id;

    @Column
    @Nullable
    public String news_feed_external_url;

    @Column
    @Nullable
    public String font_color;

    @Column
    public boolean android_enabled = true;

    @Column
    @Nullable
    public String android_min_version;

    @Column
    @Nullable
    public String android_max_version;

    @Column
    @Nullable
    public ItemLink link;

    @Column
    public String action_tag;

    @Column
    @Nullable
    public ImageSet card_detail_image;

    @Column
    @Nullable
    public ImageSet card_background_image;

    /**
     * Not a column; preSave spreads its four values over styling_bg_color, styling_body_color,
     * styling_title_color and card_image_alignment.
     */
    @Nullable
    public Styling styling;

    public String modified_at = "";

    public String deleted_at;

    public boolean published = true;

    //endregion

    //region Nested Classes

    private class ArtistRef {
        int id;
    }

    public class InstagramDimensions {
        public int height;
        public int width;
    }

    public class Styling {
        public String background_color;
        public String body_color;
        public String title_color;
        public String image_alignment;
    }

    //endregion

    @Override
    @NonNull
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Registered as both the pre-persist and the pre-update hook, so the flat columns are
     * refreshed whenever the nested objects are set. When a nested object is null, its columns
     * keep their current values.
     */
    @PrePersist
    @PreUpdate
    public void preSave() {
        if(replace_artist != null) {
            replace_artist_id = replace_artist.id;
        }

        if(instagram_dimensions != null) {
            // Height over width as floats: a 1080-wide, 1350-tall image gives 1.25.
            instagram_aspectratio = (float)instagram_dimensions.height / (float)instagram_dimensions.width;
        }

        // Each styling value is copied even when it is null, so a styling object without
        // image_alignment clears any card_image_alignment received directly.
        if(styling != null) {
            styling_bg_color = styling.background_color;
            styling_body_color = styling.body_color;
            styling_title_color = styling.title_color;
            card_image_alignment = styling.image_alignment;
        }
    }

    /**
     * Shared by all instances and used by isActive for both dates; the pattern ends in a numeric
     * zone offset such as +0200.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

    /**
     * Returns true only when both dates are present and both parse, with start strictly before now
     * and end strictly after now. A missing date, a parse failure, or a window that has not begun
     * or has already ended returns false.
     */
    public boolean isActive() {
        String startDateStr = start_date;
        String endDateStr = end_date;
        ServiceProvider.get(LoggingService.class).log("Card", "start_date(" + startDateStr + "), end_date(" + endDateStr + ")");
        if (startDateStr != null && endDateStr != null) {
            Date startDate;
            Date endDate;
            try {
                startDate = sDateFormat.parse(startDateStr);
                endDate = sDateFormat.parse(endDateStr);
            } catch (Exception ex) {
                ServiceProvider.get(LoggingService.class).log("Card", "Error parsing date: " + ex.getLocalizedMessage());
                ex.printStackTrace();
                return false;
            }

            long currentDate = System.currentTimeMillis();
            if (startDate != null && endDate != null) {
                long startDateMillis = startDate.getTime();
                // A window that began an hour ago and ends in an hour passes both checks; one
                // whose end equals the current millisecond fails, because the comparison is
                // strict.
                if (startDateMillis < currentDate) {
                    long endDateMillis = endDate.getTime();
                    return endDateMillis > currentDate;
                }
            }
        }
        return false;
    }
}
