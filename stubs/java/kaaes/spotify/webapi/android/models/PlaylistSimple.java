// Stand-in for kaaes.spotify.webapi.android.models.PlaylistSimple (not served here).
package kaaes.spotify.webapi.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The library's class also has fields such as href, images, snapshot_id and tracks, which this
 * stub lacks.
 */
public class PlaylistSimple {
    public String id;
    public String name;
    public UserPublic owner;
    @SerializedName("public")
    public Boolean is_public;
    public String uri;
}
