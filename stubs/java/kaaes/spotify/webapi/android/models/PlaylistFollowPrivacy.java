// Stand-in for kaaes.spotify.webapi.android.models.PlaylistFollowPrivacy (not served here).
package kaaes.spotify.webapi.android.models;

import com.google.gson.annotations.SerializedName;

public class PlaylistFollowPrivacy {
    @SerializedName("public")
    public Boolean is_public;
}
