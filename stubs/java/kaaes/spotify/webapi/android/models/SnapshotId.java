// Stand-in for kaaes.spotify.webapi.android.models.SnapshotId (not served here).
package kaaes.spotify.webapi.android.models;

public class SnapshotId {
    public String snapshot_id;
}
