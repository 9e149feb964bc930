// Stand-in for kaaes.spotify.webapi.android.models.Cursor (not served here): where the next page
// of a list paged by cursor starts.
package kaaes.spotify.webapi.android.models;

public class Cursor {
    public String after;
}
