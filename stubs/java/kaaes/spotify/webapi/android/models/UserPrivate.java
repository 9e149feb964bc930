// Stand-in for kaaes.spotify.webapi.android.models.UserPrivate (not served here).
package kaaes.spotify.webapi.android.models;

public class UserPrivate extends UserPublic {
    public String product;
}
