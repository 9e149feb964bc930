// Stand-in for kaaes.spotify.webapi.android.models.Result (not served here): an answer without fields.
package kaaes.spotify.webapi.android.models;

public class Result {
}
