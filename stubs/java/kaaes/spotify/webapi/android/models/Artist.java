// Stand-in for kaaes.spotify.webapi.android.models.Artist (not served here).
package kaaes.spotify.webapi.android.models;

public class Artist {
    public String id;
    public String name;
    public String uri;
}
