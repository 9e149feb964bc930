/*
 * A persisted and serializable record for one playable track, keyed by its track URI, with the ORM
 * annotations mapping the public fields to columns and Gson names mapping two of them in JSON. The
 * factory fills a record for a raw stream, and isComplete, equals and hashCode read the same
 * public fields, so the factory's choices decide how such records compare and whether they count
 * as complete.
 */
package com.briterio.base.model.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.playlist.model.repository.MusicTrackRepository;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

@Entity(repositoryClass = MusicTrackRepository.class)
public class MusicTrack implements Serializable, BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Values stored in streaming_service; fromStreamMetadata always writes
	 * STREAMING_SERVICE_STREAM.
	 */
	public static final String STREAMING_SERVICE_SPOTIFY = "spotify";
	public static final String STREAMING_SERVICE_DEEZER = "deezer";
	public static final String STREAMING_SERVICE_STREAM = "stream";

	/**
	 * The primary key doubles as the entity id returned by getId, so two records with the same URI
	 * address the same stored row.
	 */
	@PrimaryKey
	@Column
	public String track_uri;

	@Column
	public String streaming_service;

	@Column
	public String title;

	@Column
	public String artist_name;

	@Column
	@SerializedName("playlist_id")
	public String playlistId;

	@Column
	public String artist_deezer_id;

	@Column
	public String artist_spotify_id;

	@Column
	@SerializedName("preview_url")
	public String preview;

	@Column
	public int duration;

	@Column
	public String image_url;

	@Column
	public String backgroundImage;

	@Column
	public String playerIcoImage;

	public boolean published = true;

	/**
	 * Needs both a non-empty preview and a non-empty URI; a record straight from
	 * fromStreamMetadata has preview "" and so returns false.
	 */
	public boolean isComplete() {
		return !TextUtils.isEmpty(preview)
				&& !TextUtils.isEmpty(track_uri);
	}

	/**
	 * Compares only the listed fields; preview, duration, image_url and the artist ids are
	 * ignored, and hashCode uses the same fields to match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof MusicTrack) {
			MusicTrack o = (MusicTrack)obj;
			return Objects.equals(o.track_uri, this.track_uri)
					&& Objects.equals(o.streaming_service, this.streaming_service)
					&& Objects.equals(o.title, this.title)
					&& Objects.equals(o.artist_name, this.artist_name)
					&& Objects.equals(o.playlistId, this.playlistId)
					&& Objects.equals(o.backgroundImage, this.backgroundImage)
					&& Objects.equals(o.playerIcoImage, this.playerIcoImage);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(track_uri, streaming_service, title, artist_name, playlistId,
				backgroundImage, playerIcoImage);
	}

	@Override
	@NonNull
	public String getId() {
		return this.track_uri;
	}

	@Override
	public String toString() {
		return this.streaming_service + " -> " + this.track_uri + ": " + this.artist_name + " - " + this.title;
	}

	/**
	 * music_url becomes the primary key and the service is fixed to "stream"; null title or artist
	 * become "" so later string use sees no null, while the image URLs and playlist id are stored
	 * as given, nulls included.
	 */
	@NonNull
	public static MusicTrack fromStreamMetadata(
			@Nullable String playlistId,
			@NonNull String music_url,
			@Nullable String title,
			@Nullable String artist_name,
			@Nullable String backgroundImageUrl,
			@Nullable String playerIcoImageUrl
	) {
		MusicTrack record = new MusicTrack();
		record.streaming_service = STREAMING_SERVICE_STREAM;
		record.track_uri = music_url;
		// Set to "" rather than left null, which still keeps isComplete false for stream records.
		record.preview = "";
		record.backgroundImage = backgroundImageUrl;
		record.playerIcoImage = playerIcoImageUrl;
		record.playlistId = playlistId;

		if(title != null){
			record.title = title;
		}else{
			record.title = "";
		}
		if(artist_name != null){
			record.artist_name = artist_name;
		}else{
			record.artist_name = "";
		}

		return record;
	}

}
