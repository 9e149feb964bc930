/*
 * Holds one performer as stored by the ORM and read from JSON by Gson. Two values need conversion
 * around the database. Related artist ids live in a comma-separated string column, split into
 * related_artists after load and rebuilt before insert or update. tracks_json becomes the tracks
 * list only when deserialise is called with a Gson instance. The performances linked through
 * artist_id feed guessIfHeadliner.
 */
package com.briterio.performers.model.database.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.annotation.PostLoad;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@Entity(repositoryClass = ArtistRepository.class)
public class Artist implements BaseEntity {

    @Column
    @PrimaryKey
    public int id;

    @Override
    public @NonNull String getId() {
        return String.valueOf(this.id);
    }

    // used by sqlite to filter out intake artists
    @Column
    public boolean show_in_intake = true;

    // used by sqlite to filter out hidden artists
    @Column
    public boolean show_in_artists = true;

    @SerializedName("published")
    @Column
    public @Nullable Boolean published;

    public String deleted_at;

    public String modified_at = "";

    @Column
    @Nullable
    public String name;

    @Column
    @Nullable
    public String biography;

    @Column
    @Nullable
    public ImageSet lineup_image;

    @Column
    @SerializedName("external_id")
    @Nullable
    public String external_id;

    @Column
    public int priority = 0;

    @SerializedName("links")
    @Column
    public SocialLinks links;

    @Column
    @Nullable
    public String tracks_json;

    /**
     * Not a column; filled only by deserialise from tracks_json.
     */
    public @Nullable List<MusicTrack> tracks;

    @Nullable
    @Column
    private String related_artist_ids_string;
    
    /**
     * Not a column; persisted through related_artist_ids_string.
     */
    public @Nullable List<Integer> related_artists;
    
    @OneToMany(mappedBy = "artist_id")
    public @Nullable List<Performance> performances;
    
    @PostLoad
    public void onPostLoad() {
        if (!TextUtils.isEmpty(this.related_artist_ids_string)) {
            this.related_artists = new ArrayList<>();
            
            // For "3,17,42" the list becomes [3, 17, 42]. A piece that is not a number, including
            // an empty one from "3,,4", makes Integer.parseInt throw NumberFormatException.
            String[] ids = this.related_artist_ids_string.split(",");
            
            for (String s : ids) {
                this.related_artists.add(Integer.parseInt(s));
            }
        }
    }

    @PrePersist
    @PreUpdate
    public void onPrePersist() {
        // A null or empty list leaves the stored string unchanged, so emptying related_artists
        // does not clear ids already saved.
        if(this.related_artists==null || this.related_artists.isEmpty()){
            return;
        }

        // For [3, 17] the loop builds "3", then "3,", then "3,17"; the comma is skipped after the
        // last element.
        this.related_artist_ids_string="";

        for(int i=0;i<this.related_artists.size();i++){
            this.related_artist_ids_string+=String.valueOf(this.related_artists.get(i));

            if(i!=this.related_artists.size()-1){
                this.related_artist_ids_string+=",";
            }
        }
    }

    // must be called after this entity is deserialized
    public void deserialise(@NonNull Gson gson) {
        // An empty, null or "[]" value yields an empty Vector, so tracks is never null after this
        // call.
        if (!TextUtils.isEmpty(this.tracks_json) && !TextUtils.equals("[]", this.tracks_json)) {
            Type type = new TypeToken<List<MusicTrack>>() {}.getType();

            this.tracks = gson.fromJson(this.tracks_json, type);
        } else {
            this.tracks = new Vector<>();
        }
    }

    /**
     * Assuming we only get the performances relevant for the specific edition, we can assume we
     * already got the correct performances for the editions
     *
     * Problem here is that if the api returns performances not belonging to this artist and subEdition
     * we will have a problem
     */
    public boolean guessIfHeadliner(){
        // Returns true at the first performance with priority 5 or lower: for priorities 8 then 4
        // it stops at 4. A null list, no match or any exception gives false.
        try {
            if(performances!=null) {
                for (Performance perf : performances) {
                    if (perf.priority<=5) { //headliner performances have a priority of 5 or lower
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static Artist createEmpty() {
        Artist a = new Artist();

        // The id -1 makes getId return "-1"; every other field keeps its default.
        a.id = -1;

        return a;
    }
}
