// Stand-in for kaaes.spotify.webapi.android.models.CursorPager (not served here): one page of a
// list paged by cursor.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class CursorPager<T> {
    public List<T> items;
    public int total;
    public String next;
    public Cursor cursors;
}
