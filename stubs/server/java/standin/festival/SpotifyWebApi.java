// Stand-in for Spotify's side of the Spotify connection: the accounts service's authorisation codes
// (one per account, `_code` in data/spotify.json, as the sign-in would hand it out) and the Spotify
// Web API (path /spotify/v1, the app's setting spotify_web_api_url): the current user, the artists
// they follow, their playlists, following a playlist, creating playlists and adding or replacing
// their tracks, and tracks. Access tokens come from the token service (Accounts) and are bound here
// to the account whose code or refresh token they were given for. Changes live in memory only.
package standin.festival;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpotifyWebApi {

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private final Map<String, JsonObject> tracks = new HashMap<>();
    /** access or refresh token -> account id */
    private final Map<String, String> tokens = new HashMap<>();
    private int created;

    public SpotifyWebApi(FestivalData data) throws IOException {
        JsonObject spotify = data.read("spotify.json").getAsJsonObject();
        for (JsonElement account : spotify.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("id").getAsString(), account.getAsJsonObject());
            account.getAsJsonObject().add("followed_playlists", new JsonArray());
        }
        for (JsonElement playlist : spotify.getAsJsonArray("playlists")) {
            playlists.put(playlist.getAsJsonObject().get("id").getAsString(), playlist.getAsJsonObject());
        }
        for (JsonElement track : spotify.getAsJsonArray("tracks")) {
            tracks.put(track.getAsJsonObject().get("id").getAsString(), track.getAsJsonObject());
        }
    }

    /** The account that signs in with this authorisation code, or null. */
    public synchronized String accountForCode(String code) {
        for (JsonObject account : accounts.values()) {
            if (account.get("_code").getAsString().equals(code)) {
                return account.get("id").getAsString();
            }
        }
        return null;
    }

    /** The account a token (access or refresh) was given for, or null. */
    public synchronized String accountForToken(String token) {
        return tokens.get(token);
    }

    /** Binds the tokens of a token service answer to an account. */
    public synchronized void bind(JsonObject tokenResponse, String accountId) {
        for (String name : new String[]{"access_token", "refresh_token"}) {
            if (tokenResponse.has(name)) {
                tokens.put(tokenResponse.get(name).getAsString(), accountId);
            }
        }
    }

    /** A playlist as stored (id, owner, name, public, tracks, followers), or null. */
    public synchronized JsonObject playlist(String id) {
        JsonObject playlist = playlists.get(id);
        return playlist == null ? null : playlist.deepCopy();
    }

    /** Ids of the playlists an account follows. */
    public synchronized List<String> followedPlaylists(String accountId) {
        List<String> result = new ArrayList<>();
        accounts.get(accountId).getAsJsonArray("followed_playlists").forEach(id -> result.add(id.getAsString()));
        return result;
    }

    /** Answers a request under /spotify/v1: {status, body}. */
    synchronized Object[] handle(String method, List<String> s, Map<String, List<String>> q, String authorization, JsonObject body) {
        // A bound token is accepted for as long as the server runs, while Spotify's access tokens
        // expire about an hour after they are issued and then get this 401.
        JsonObject me = authorization == null || !authorization.startsWith("Bearer ") ? null
                : accounts.get(tokens.get(authorization.substring(7)));
        if (me == null) {
            return error(401, "The access token expired or is not valid");
        }
        String meId = me.get("id").getAsString();
        if (method.equals("GET") && s.equals(Arrays.asList("me"))) {
            return ok(user(me, true));
        } else if (method.equals("GET") && s.equals(Arrays.asList("me", "following"))) {
            if (!"artist".equals(FestivalServer.first(q, "type"))) {
                return error(400, "Only type=artist is supported");
            }
            JsonArray items = new JsonArray();
            me.getAsJsonArray("following").forEach(id -> items.add(artist(id.getAsString())));
            // Every followed artist comes back in one page with empty cursors, and the limit and
            // after parameters are ignored, unlike Spotify, which pages this list by cursor with
            // at most 50 items a page.
            JsonObject artists = pager(items);
            artists.add("cursors", new JsonObject());
            JsonObject result = new JsonObject();
            result.add("artists", artists);
            return ok(result);
        } else if (method.equals("GET") && s.equals(Arrays.asList("me", "playlists"))) {
            JsonArray items = new JsonArray();
            for (JsonObject playlist : playlists.values()) {
                if (playlist.get("owner").getAsString().equals(meId)
                        || me.getAsJsonArray("followed_playlists").contains(playlist.get("id"))) {
                    items.add(simple(playlist));
                }
            }
            // All matching playlists come back at once, without limit, offset or next; Spotify
            // pages this list, 20 items at a time by default.
            return ok(pager(items));
        } else if (method.equals("GET") && s.size() == 2 && s.get(0).equals("tracks")) {
            JsonObject track = tracks.get(s.get(1));
            return track == null ? error(404, "non existing id") : ok(track.deepCopy());
        } else if (s.size() >= 2 && s.get(0).equals("users") && !accounts.containsKey(s.get(1)) && !isOwner(s.get(1))) {
            return error(404, "No such user");
        } else if (method.equals("POST") && s.size() == 3 && s.get(0).equals("users") && s.get(2).equals("playlists")) {
            if (!s.get(1).equals(meId)) {
                return error(403, "You cannot create a playlist for another user");
            }
            JsonObject playlist = new JsonObject();
            playlist.addProperty("id", meId + "Playlist" + (++created));
            playlist.addProperty("owner", meId);
            playlist.addProperty("name", body.get("name").getAsString());
            playlist.addProperty("public", !body.has("public") || body.get("public").getAsBoolean());
            playlist.add("tracks", new JsonArray());
            playlists.put(playlist.get("id").getAsString(), playlist);
            return new Object[]{201, simple(playlist)};
        } else if (s.size() >= 4 && s.get(0).equals("users") && s.get(2).equals("playlists")) {
            JsonObject playlist = playlists.get(s.get(3));
            if (playlist == null || !playlist.get("owner").getAsString().equals(s.get(1))) {
                return error(404, "Not found.");
            }
            if (method.equals("PUT") && s.size() == 5 && s.get(4).equals("followers")) {
                JsonArray followed = me.getAsJsonArray("followed_playlists");
                if (!followed.contains(playlist.get("id"))) {
                    followed.add(playlist.get("id"));
                }
                return new Object[]{200, null};
            }
            if (s.size() != 5 || !s.get(4).equals("tracks") || !(method.equals("POST") || method.equals("PUT"))) {
                return error(405, "Method not allowed");
            }
            if (!playlist.get("owner").getAsString().equals(meId)) {
                return error(403, "You cannot change a playlist of another user");
            }
            List<String> uris = new ArrayList<>();
            if (method.equals("POST")) {
                // Only the body's uris are read here and they are always appended at the end,
                // while Spotify also takes uris in the query, honours a position and rejects more
                // than 100 items in one request.
                body.getAsJsonArray("uris").forEach(uri -> uris.add(uri.getAsString()));
            } else if (!FestivalServer.first(q, "uris").isEmpty()) {
                uris.addAll(Arrays.asList(FestivalServer.first(q, "uris").split(",")));
            }
            for (String uri : uris) {
                // Episode uris fail here, while Spotify playlists also take spotify:episode:
                // items.
                if (!uri.matches("spotify:track:[A-Za-z0-9]+")) {
                    return error(400, "Invalid track uri: " + uri);
                }
            }
            JsonArray list = method.equals("POST") ? playlist.getAsJsonArray("tracks") : new JsonArray();
            uris.forEach(list::add);
            playlist.add("tracks", list);
            JsonObject snapshot = new JsonObject();
            snapshot.addProperty("snapshot_id", playlist.get("id").getAsString() + "-" + list.size());
            return new Object[]{201, snapshot};
        }
        return error(404, "Service not found");
    }

    private boolean isOwner(String user) {
        return playlists.values().stream().anyMatch(p -> p.get("owner").getAsString().equals(user));
    }

    private static JsonObject user(JsonObject account, boolean full) {
        JsonObject user = new JsonObject();
        user.add("id", account.get("id"));
        user.add("display_name", account.get("display_name"));
        user.addProperty("uri", "spotify:user:" + account.get("id").getAsString());
        if (full) {
            user.add("product", account.get("product"));
        }
        return user;
    }

    private static JsonObject artist(String id) {
        JsonObject artist = new JsonObject();
        artist.addProperty("id", id);
        artist.addProperty("uri", "spotify:artist:" + id);
        return artist;
    }

    private JsonObject simple(JsonObject playlist) {
        JsonObject result = new JsonObject();
        result.add("id", playlist.get("id"));
        result.add("name", playlist.get("name"));
        result.add("public", playlist.get("public"));
        String owner = playlist.get("owner").getAsString();
        JsonObject ownerObject = new JsonObject();
        ownerObject.addProperty("id", owner);
        result.add("owner", ownerObject);
        result.addProperty("uri", "spotify:user:" + owner + ":playlist:" + playlist.get("id").getAsString());
        return result;
    }

    private static JsonObject pager(JsonArray items) {
        JsonObject pager = new JsonObject();
        pager.add("items", items);
        pager.addProperty("total", items.size());
        return pager;
    }

    private static Object[] ok(JsonObject body) {
        return new Object[]{200, body};
    }

    private static Object[] error(int status, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("status", status);
        inner.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return new Object[]{status, error};
    }
}
