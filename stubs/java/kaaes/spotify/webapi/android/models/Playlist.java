// Stand-in for kaaes.spotify.webapi.android.models.Playlist (not served here).
package kaaes.spotify.webapi.android.models;

public class Playlist extends PlaylistSimple {
}
