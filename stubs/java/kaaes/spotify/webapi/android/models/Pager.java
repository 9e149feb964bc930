// Stand-in for kaaes.spotify.webapi.android.models.Pager (not served here): one page of a list.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Pager<T> {
    public List<T> items;
    public int total;
    public String next;
}
