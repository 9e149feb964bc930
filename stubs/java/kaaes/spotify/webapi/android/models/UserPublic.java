// Stand-in for kaaes.spotify.webapi.android.models.UserPublic (not served here).
package kaaes.spotify.webapi.android.models;

public class UserPublic {
    public String display_name;
    public String id;
    public String uri;
}
