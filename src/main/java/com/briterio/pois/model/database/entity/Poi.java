/*
 * Represents one point of interest as an ORM entity filled from API JSON, with values the database
 * can't hold directly mirrored into string columns. Tags are joined into tags_json by preSave
 * before insert or update, and split back by postLoad after a load. During sync the data provider
 * turns coordinates and the AR marker into JSON strings. deserializeCoordinates and
 * deserializeArMarker turn them back on demand. getCacheFile names this item's image files in the
 * app's external cache.
 */
package com.briterio.pois.model.database.entity;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PostLoad;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.pois.model.database.repository.PoiRepository;
import com.briterio.pois.model.pojo.ArMarker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@Entity(repositoryClass = PoiRepository.class)
public class Poi implements BaseEntity {

    /**
     * Separator for the tag list in tags_json; a tag that itself contains this sequence comes back
     * as several tags after a load.
     */
    private static final String TAG_SPLITTER = ";-;";

    @Column
    @PrimaryKey
    public int id;

    @Column
    @Nullable
    public String name;

    @Column
    public boolean is_partner = false;

    @Column
    public boolean published = false;

    @Column
    @Nullable
    private String tags_json;

    /**
     * Not a column; postLoad rebuilds it from tags_json and preSave folds it back into that
     * column.
     */
    @Nullable
    public List<String> tags;

    @Column
    public int priority;

    /**
     * Links to Category; PoiRepository joins it against Category._id, and the provider's map list
     * leaves out pois where it is empty.
     */
    @Column
    @Nullable
    public String category_id;

    /**
     * Resolved lazily by the ORM from category_id; transient, so Gson skips it when parsing or
     * writing JSON.
     */
    @ManyToOne(mappedBy = "category_id")
    @Nullable
    public transient LazyEntity<Category> category;

    @Column
    @Nullable
    public String body;

    @Column
    @Nullable
    public String near;

    @Column
    @Nullable
    public ISO8601Date start_date;

    @Column
    @Nullable
    public ISO8601Date end_date;

    @Column
    @Nullable
    public ImageSet list_image;

    @Column
    @Nullable
    public ImageSet marker_image;

    @Column
    @Nullable
    public ImageSet overlay_image;

    @Column
    @Nullable
    public ImageSet back_ground_image;

    /**
     * Filled by Gson from the JSON coordinates array; serializedCoordinates is the stored copy.
     */
    @Nullable
    @SerializedName("coordinates")
    public List<LatLng> coordinatesList;

    /**
     * JSON text of coordinatesList, written by the provider during sync; a missing list is stored
     * as "[]".
     */
    @Column
    @Nullable
    public String serializedCoordinates;

    @SerializedName("ar_marker")
    public ArMarker arMarker;

    @Column
    @Nullable
    public String serializedArMarker;

    @SerializedName("stage_id")
    @Column
    @Nullable
    public String stageId = null;

    //region API

    public String deleted_at;
    public String modified_at = "";

    //endregion API

    //region UI

    public boolean selected = false;

    //endregion UI

    //region override

    @Override
    @NonNull
    public String getId() {
        return String.valueOf(id);
    }

    public void deserializeCoordinates(@NonNull Gson gson) {
        // Empty text and the literal "[]" skip Gson and give a fresh empty Vector, so a poi synced
        // without coordinates loads with an empty list.
        if (!TextUtils.isEmpty(serializedCoordinates) && !TextUtils.equals("[]", serializedCoordinates)) {
            // The anonymous TypeToken subclass keeps the generic List<LatLng> type, so Gson builds
            // LatLng elements.
            coordinatesList = gson.fromJson(serializedCoordinates, (new TypeToken<List<LatLng>>() {
            }).getType());
        } else {
            coordinatesList = new Vector<LatLng>();
        }
    }

    public void deserializeArMarker(@NonNull Gson gson) {
        // When the column is empty, arMarker keeps whatever value it already had.
        if (!TextUtils.isEmpty(serializedArMarker)) {
            arMarker = gson.fromJson(serializedArMarker, ArMarker.class);
        }
    }

    /**
     * Runs before insert and update; when tags is null or empty, tags_json is left as it was.
     */
    @PrePersist
    @PreUpdate
    public void preSave() {
        if (tags != null && !tags.isEmpty()) {
            tags_json = "";
            for (int i = 0; i < tags.size(); i++) {
                // Joins the tags in order with the separator between them, e.g. ["food", "bar"]
                // becomes "food;-;bar".
                tags_json += tags.get(i);
                if (i != tags.size() - 1) {
                    tags_json += TAG_SPLITTER;
                }
            }
        }
    }

    @PostLoad
    public void postLoad() {
        // A null or empty column leaves tags untouched.
        if (!TextUtils.isEmpty(tags_json)) {
            tags = new ArrayList<>();
            // String.split treats the separator as a regex, which here matches literally, and
            // drops trailing empty pieces.
            for (String tag : tags_json.split(TAG_SPLITTER)) {
                tags.add(tag);
            }
        }
    }

    //endregion override

    //region Misc

    @Nullable
    public File getCacheFile(@NonNull Context context, @NonNull String prefix) {
        File file = null;
        try {
            // The name is id.prefix.png in the external cache dir, e.g. id 42 with prefix "marker"
            // gives 42.marker.png; getExternalCacheDir returns null when external storage is
            // unavailable, and the exception this causes is swallowed.
            file = new File(context.getApplicationContext().getExternalCacheDir().getPath() + "/" + id + "." + prefix + ".png");
        } catch (Exception e) {
            // ignore
        }

        // Null only when building the path threw; a returned file may not exist yet.
        return file;
    }

    //endregion Misc
}
