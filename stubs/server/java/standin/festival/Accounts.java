// Stand-in for the festival API's user side, the identity API and the Spotify token service:
// users (seeded from stubs/server/data/users.json, registered ones added), their access and
// refresh tokens, their favourite performances per edition, fans and their identities, and the
// token pairs handed out for Spotify authorisation codes. Everything lives in memory.
package standin.festival;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Accounts {

    static final long ACCESS_SECONDS = 3600;
    static final long REFRESH_SECONDS = 30L * 24 * 3600;

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /** access token -> {user id, expiry ms} */
    private final Map<String, long[]> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> fans = new HashMap<>();
    /** Facebook access token (handed out by the stand-in login screen) -> the person's Graph profile */
    private final Map<String, JsonObject> facebookTokens = new HashMap<>();
    /** Spotify refresh token -> application name */
    private final Map<String, String> spotifyRefreshTokens = new HashMap<>();

    public Accounts(FestivalData data) throws IOException {
        for (JsonElement user : data.read("users.json").getAsJsonArray()) {
            users.put(user.getAsJsonObject().get("id").getAsLong(), user.getAsJsonObject());
        }
    }

    /** An AccessToken for a known facebook uid, or null when the uid is not registered. */
    public synchronized JsonObject login(String facebookUid) {
        JsonObject user = byFacebookUid(facebookUid);
        return user == null ? null : issueToken(user.get("id").getAsLong());
    }

    /** Registers a user and returns its AccessToken, or null when the uid is taken. */
    public synchronized JsonObject register(String facebookUid, String firstname, String lastname, String email,
                                            String gender) {
        if (facebookUid == null || byFacebookUid(facebookUid) != null) {
            return null;
        }
        long id = 1;
        for (long existing : users.keySet()) {
            id = Math.max(id, existing + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("facebook_uid", facebookUid);
        user.addProperty("firstname", firstname);
        user.addProperty("lastname", lastname);
        user.addProperty("email", email);
        user.addProperty("gender", gender);
        user.add("friend_uids", new JsonArray());
        user.add("favorites", new JsonObject());
        user.addProperty("modified_at", FestivalData.now());
        users.put(id, user);
        return issueToken(id);
    }

    /** A new token pair for a known refresh token (which stays valid, so refreshes that overlap all succeed), or null. */
    public synchronized JsonObject refresh(String refreshToken) {
        Long userId = refreshToken == null ? null : refreshTokens.get(refreshToken);
        return userId == null ? null : issueToken(userId);
    }

    /** The user id a valid "Bearer ..." header belongs to, or null. */
    public synchronized Long userFor(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        long[] token = accessTokens.get(authorization.substring(7));
        return token == null || token[1] < System.currentTimeMillis() ? null : token[0];
    }

    /** The friends of a user: users whose uid it lists or who list its uid, with their favourites. */
    public synchronized List<JsonObject> friends(long userId, String edition) {
        JsonObject user = users.get(userId);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject other : users.values()) {
            if (other != user && (lists(user, other) || lists(other, user))) {
                JsonObject friend = new JsonObject();
                friend.addProperty("id", other.get("id").getAsString());
                for (String key : new String[]{"firstname", "lastname", "facebook_uid", "arn_endpoint", "modified_at"}) {
                    friend.add(key, other.get(key));
                }
                JsonArray favorites = new JsonArray();
                for (int performance : favorites(other.get("id").getAsLong(), edition)) {
                    JsonObject ref = new JsonObject();
                    ref.addProperty("id", String.valueOf(performance));
                    favorites.add(ref);
                }
                friend.add("performance_favorites", favorites);
                result.add(friend);
            }
        }
        return result;
    }

    public synchronized List<Integer> favorites(long userId, String edition) {
        List<Integer> result = new ArrayList<>();
        JsonObject all = users.get(userId).getAsJsonObject("favorites");
        if (all.has(edition)) {
            for (JsonElement id : all.getAsJsonArray(edition)) {
                result.add(id.getAsInt());
            }
        }
        return result;
    }

    /** Replaces the favourite performances of a user in one edition. */
    public synchronized void setFavorites(long userId, String edition, List<Integer> performances) {
        JsonArray ids = new JsonArray();
        performances.forEach(ids::add);
        JsonObject user = users.get(userId);
        user.getAsJsonObject("favorites").add(edition, ids);
        user.addProperty("modified_at", FestivalData.now());
    }

    /**
     * Artists that the user's friends like (through their favourite performances) and the user
     * does not, most liked first.
     */
    public synchronized List<Integer> recommendations(long userId, String edition, Map<Integer, Integer> artistOf) {
        List<Integer> own = new ArrayList<>();
        for (int performance : favorites(userId, edition)) {
            own.add(artistOf.get(performance));
        }
        Map<Integer, Integer> likes = new LinkedHashMap<>();
        for (JsonObject friend : friends(userId, edition)) {
            for (JsonElement ref : friend.getAsJsonArray("performance_favorites")) {
                Integer artist = artistOf.get(Integer.valueOf(ref.getAsJsonObject().get("id").getAsString()));
                if (artist != null && !own.contains(artist)) {
                    likes.merge(artist, 1, Integer::sum);
                }
            }
        }
        List<Integer> result = new ArrayList<>(likes.keySet());
        result.sort((a, b) -> likes.get(b) - likes.get(a));
        return result;
    }

    /** Facebook's login screen: an access token for a person, whose profile the Graph "me" call answers. */
    public synchronized String facebookLogin(String facebookUid, String firstname, String lastname, String email) {
        JsonObject person = new JsonObject();
        person.addProperty("id", facebookUid);
        person.addProperty("first_name", firstname);
        person.addProperty("last_name", lastname);
        person.addProperty("name", firstname + " " + lastname);
        person.addProperty("email", email);
        // Tokens handed out here never expire, unlike Facebook access tokens, which stop working
        // after their lifetime.
        String token = token();
        facebookTokens.put(token, person);
        return token;
    }

    /** The Graph profile of the person a Facebook access token belongs to, or null. */
    public synchronized JsonObject facebookMe(String facebookToken) {
        // The whole stored profile is always returned, with no choice of fields, while the Graph
        // API's /me call gives only id and name unless other fields are requested.
        JsonObject person = facebookToken == null ? null : facebookTokens.get(facebookToken);
        return person == null ? null : person.deepCopy();
    }

    /** Creates (or replaces) a fan; its id is the advertising id it was sent with. */
    public synchronized JsonObject createFan(JsonObject attributes) {
        String id = attributes.has("advertising-id") && !attributes.get("advertising-id").isJsonNull()
                ? attributes.get("advertising-id").getAsString() : token();
        JsonObject fan = resource(id, "fans", attributes);
        fan.add("identities", new JsonArray());
        fans.put(id, fan);
        return fan.deepCopy();
    }

    /** Adds an identity to a known fan; null when there is no such fan. */
    public synchronized JsonObject addIdentity(String fanId, JsonObject attributes) {
        JsonObject fan = fans.get(fanId);
        if (fan == null) {
            return null;
        }
        JsonObject identity = resource(token(), "identities", attributes);
        fan.getAsJsonArray("identities").add(identity);
        return identity.deepCopy();
    }

    /** A Spotify token pair for an authorisation code. */
    public synchronized JsonObject spotifyAuth(String application, String code) {
        // Any non-empty code is accepted, even one never issued or already used, while Spotify's
        // token endpoint exchanges only a code it issued, and only once.
        if (code == null || code.isEmpty()) {
            return null;
        }
        String refreshToken = token();
        spotifyRefreshTokens.put(refreshToken, application);
        JsonObject response = spotifyToken();
        response.addProperty("refresh_token", refreshToken);
        return response;
    }

    /** A new Spotify access token (the refresh token stays), or null for an unknown refresh token. */
    public synchronized JsonObject spotifyRefresh(String application, String refreshToken) {
        return application.equals(spotifyRefreshTokens.get(refreshToken)) ? spotifyToken() : null;
    }

    private JsonObject spotifyToken() {
        JsonObject response = new JsonObject();
        response.addProperty("access_token", token());
        response.addProperty("expires_in", ACCESS_SECONDS);
        response.addProperty("token_type", "Bearer");
        return response;
    }

    private JsonObject issueToken(long userId) {
        String access = token();
        String refresh = token();
        accessTokens.put(access, new long[]{userId, System.currentTimeMillis() + ACCESS_SECONDS * 1000});
        refreshTokens.put(refresh, userId);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("expires_in", ACCESS_SECONDS);
        token.addProperty("token_type", "Bearer");
        token.addProperty("scope", "user");
        token.addProperty("refresh_token", refresh);
        token.addProperty("refresh_token_expires_in", REFRESH_SECONDS);
        token.addProperty("user_id", userId);
        return token;
    }

    private JsonObject byFacebookUid(String facebookUid) {
        for (JsonObject user : users.values()) {
            if (facebookUid != null && facebookUid.equals(FestivalData.string(user, "facebook_uid"))) {
                return user;
            }
        }
        return null;
    }

    private static boolean lists(JsonObject user, JsonObject other) {
        String uid = FestivalData.string(other, "facebook_uid");
        for (JsonElement listed : user.getAsJsonArray("friend_uids")) {
            if (listed.getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject resource(String id, String type, JsonObject attributes) {
        JsonObject resource = new JsonObject();
        resource.addProperty("id", id);
        resource.addProperty("type", type);
        resource.add("attributes", attributes);
        return resource;
    }

    private String token() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
