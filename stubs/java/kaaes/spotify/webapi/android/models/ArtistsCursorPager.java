// Stand-in for kaaes.spotify.webapi.android.models.ArtistsCursorPager (not served here).
package kaaes.spotify.webapi.android.models;

public class ArtistsCursorPager {
    public CursorPager<Artist> artists;
}
