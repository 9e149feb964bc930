// Stand-in for the servers the app talks to, on this machine: the festival API (base path
// /api/v6, string resource api_url_v6), the ticket validation service (/tickets), the identity API
// (/identity/v1), the Spotify token service (/token-service) and the Spotify Web API (/spotify/v1,
// see SpotifyWebApi), plus the placeholder images and
// audio that the data links to. Every answer is computed from the request and from the data in
// stubs/server/data (see FestivalData and Accounts). Run: java standin.festival.FestivalServer [port] [data dir]
package standin.festival;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FestivalServer {

    public static final String API = "/api/v6";
    public static final String TICKETS = "/tickets";
    public static final String IDENTITY = "/identity/v1";
    public static final String TOKENS = "/token-service";
    public static final String SPOTIFY = "/spotify/v1";
    /** Facebook's Graph API (https://graph.facebook.com, routed here by FacebookGraph) */
    public static final String GRAPH = "/graph";

    /** Page size when a list request sends no maxperpage. */
    static final int DEFAULT_PER_PAGE = 25;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final FestivalData data;
    private final Accounts accounts;
    private final SpotifyWebApi spotify;
    private final IcyRadio radio;
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean maintenance;
    private HttpServer server;
    private ExecutorService executor;

    public FestivalServer(Path dataDir) throws IOException {
        data = new FestivalData(dataDir);
        accounts = new Accounts(data);
        spotify = new SpotifyWebApi(data);
        radio = new IcyRadio(dataDir);
    }

    /** The data directory: system property festival.data, else stubs/server/data. */
    public static Path defaultDataDir() {
        return Paths.get(System.getProperty("festival.data", "stubs/server/data"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47231;
        FestivalServer server = new FestivalServer(args.length > 1 ? Paths.get(args[1]) : defaultDataDir()).start(port);
        System.out.println("Festival stand-in server on http://127.0.0.1:" + server.port());
    }

    /** Listens on 127.0.0.1 at the given port (0: any free port). */
    public FestivalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Stops listening; stopping a stopped server does nothing. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public FestivalData data() {
        return data;
    }

    public IcyRadio radio() {
        return radio;
    }

    public Accounts accounts() {
        return accounts;
    }

    public SpotifyWebApi spotify() {
        return spotify;
    }

    /** While on, every request is answered 503, as during maintenance. */
    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** Method and raw path+query of every request received, oldest first. */
    public List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requestLog.add(exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        try {
            if (maintenance) {
                error(exchange, 503, "maintenance", "The service is down for maintenance");
            } else if (path.startsWith(API + "/")) {
                api(exchange, segments(path, API), query(rawQuery));
            } else if (path.startsWith(TICKETS + "/")) {
                tickets(exchange, segments(path, TICKETS), query(rawQuery));
            } else if (path.startsWith(IDENTITY + "/")) {
                identity(exchange, segments(path, IDENTITY));
            } else if (path.startsWith(TOKENS + "/")) {
                tokenService(exchange, segments(path, TOKENS));
            } else if (path.startsWith(SPOTIFY + "/")) {
                spotify(exchange, segments(path, SPOTIFY), query(rawQuery));
            } else if (path.startsWith(GRAPH + "/")) {
                graph(exchange, segments(path, GRAPH), query(rawQuery));
            } else if (path.matches("/(images|audio)/[A-Za-z0-9._-]+")) {
                file(exchange, path.substring(1));
            } else if (path.startsWith(IcyRadio.PATH) && radio.serve(exchange, path.substring(IcyRadio.PATH.length()))) {
                // answered by the radio stand-in
            } else if (path.equals("/")) {
                home(exchange);
            } else {
                error(exchange, 404, "not_found", "No such resource: " + path);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException, on the Graph and Spotify paths too, gets this festival-style
            // body with error_type and error_message, not the {"error": {...}} object that the
            // Graph API and the Spotify Web API answer errors with.
            error(exchange, 400, "bad_request", String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    // ---- festival API ------------------------------------------------------------------------

    private void api(HttpExchange exchange, List<String> s, Map<String, List<String>> q) throws IOException {
        String method = exchange.getRequestMethod();
        if (s.size() >= 4 && s.get(0).equals("events") && s.get(2).equals("editions")) {
            if (!data.isEdition(s.get(1), s.get(3))) {
                error(exchange, 404, "not_found", "Unknown festival or edition");
            } else if (!method.equals("GET")) {
                error(exchange, 405, "method_not_allowed", method);
            } else if (s.size() == 4) {
                JsonObject edition = data.edition(first(q, "child_edition"));
                if (edition == null) {
                    error(exchange, 404, "not_found", "Unknown child edition");
                } else {
                    json(exchange, 200, edition);
                }
            } else if (s.size() == 5 && s.get(4).equals("map")) {
                json(exchange, 200, data.mapOptions());
            } else if (s.size() == 5 && s.get(4).equals("translations")) {
                json(exchange, 200, data.translations(first(q, "locale")));
            } else if (s.size() == 5 && Arrays.asList(FestivalData.LISTS).contains(s.get(4))) {
                boolean history = "true".equals(first(q, "includehistory"));
                json(exchange, 200, page(data.query(s.get(4), first(q, "child_edition"), history), q));
            } else {
                error(exchange, 404, "not_found", "Unknown list");
            }
        } else if (s.equals(Arrays.asList("auth", "login")) && method.equals("POST")) {
            JsonObject body = body(exchange);
            JsonObject token = accounts.login(field(body, "facebook_uid", "facebookUid"));
            if (token == null) {
                error(exchange, 403, "unknown_user", "No user with this facebook uid");
            } else {
                json(exchange, 200, token);
            }
        } else if (s.equals(Collections.singletonList("users")) && method.equals("POST")) {
            JsonObject body = body(exchange);
            JsonObject token = accounts.register(field(body, "facebook_uid", "facebookUid"),
                    field(body, "firstname", "firstname"), field(body, "lastname", "lastname"),
                    field(body, "email", "email"), field(body, "gender", "gender"));
            if (token == null) {
                error(exchange, 409, "user_exists", "A user with this facebook uid exists, or none was given");
            } else {
                json(exchange, 201, token);
            }
        } else if (s.equals(Arrays.asList("auth", "refresh")) && method.equals("POST")) {
            JsonObject token = accounts.refresh(field(body(exchange), "refresh_token", "refreshToken"));
            if (token == null) {
                error(exchange, 401, "invalid_refresh_token", "Unknown refresh token");
            } else {
                json(exchange, 200, token);
            }
        } else if (s.size() >= 4 && s.get(0).equals("users")) {
            user(exchange, s, q);
        } else {
            error(exchange, 404, "not_found", "No such resource");
        }
    }

    /** /users/{id}/friends/{edition} and /users/{id}/performances/{edition}/favorites|recommendations */
    private void user(HttpExchange exchange, List<String> s, Map<String, List<String>> q) throws IOException {
        long userId = Long.parseLong(s.get(1));
        Long authorised = accounts.userFor(exchange.getRequestHeaders().getFirst("Authorization"));
        String edition = s.get(3);
        String method = exchange.getRequestMethod();
        if (authorised == null || authorised != userId) {
            error(exchange, 401, "unauthorized", "A valid access token of this user is needed");
        } else if (!edition.equals(data.edition())) {
            error(exchange, 404, "not_found", "Unknown edition");
        } else if (s.size() == 4 && s.get(2).equals("friends") && method.equals("GET")) {
            json(exchange, 200, page(accounts.friends(userId, edition), q));
        } else if (s.size() == 5 && s.get(2).equals("performances") && s.get(4).equals("favorites")) {
            if (method.equals("POST")) {
                List<Integer> performances = new ArrayList<>();
                for (JsonElement id : body(exchange).getAsJsonArray("performances")) {
                    performances.add(id.getAsInt());
                }
                accounts.setFavorites(userId, edition, performances);
            }
            List<JsonObject> refs = new ArrayList<>();
            for (int performance : accounts.favorites(userId, edition)) {
                JsonObject ref = new JsonObject();
                ref.addProperty("performance", performance);
                refs.add(ref);
            }
            if (method.equals("POST")) {
                JsonObject result = new JsonObject();
                result.add("performances", GSON.toJsonTree(accounts.favorites(userId, edition)));
                json(exchange, 200, result);
            } else {
                json(exchange, 200, page(refs, q));
            }
        } else if (s.size() == 5 && s.get(2).equals("performances") && s.get(4).equals("recommendations")) {
            List<JsonObject> refs = new ArrayList<>();
            for (int artist : accounts.recommendations(userId, edition, data.performanceArtists())) {
                JsonObject ref = new JsonObject();
                ref.addProperty("id", artist);
                refs.add(ref);
            }
            json(exchange, 200, page(refs, q));
        } else {
            error(exchange, 404, "not_found", "No such resource");
        }
    }

    // ---- ticket validation -------------------------------------------------------------------

    /**
     * /function/events/{f}/editions/{e}/tickets/validate?code=..&code_type=..&validation_fields[]=..
     * A ticket whose type asks for validation input is only valid with the matching values.
     */
    private void tickets(HttpExchange exchange, List<String> s, Map<String, List<String>> q) throws IOException {
        if (s.size() != 7 || !s.get(0).equals("function") || !s.get(6).equals("validate")
                || !data.isEdition(s.get(2), s.get(4))) {
            error(exchange, 404, "not_found", "No such resource");
            return;
        }
        JsonObject ticket = data.ticket(first(q, "code"));
        if (ticket == null) {
            error(exchange, 404, "invalid_code", "This code is not a ticket of " + data.edition());
            return;
        }
        JsonObject type = data.ticketType(ticket.get("ticket_type_identifier").getAsString());
        List<String> given = q.getOrDefault("validation_fields[]", Collections.emptyList());
        if (type != null && type.has("_validation_input")) {
            List<String> expected = new ArrayList<>();
            ticket.getAsJsonArray("_validation_values").forEach(v -> expected.add(v.getAsString().toLowerCase()));
            List<String> answers = new ArrayList<>();
            given.forEach(v -> answers.add(v.trim().toLowerCase()));
            if (!answers.equals(expected)) {
                JsonObject error = new JsonObject();
                error.addProperty("error_type", given.isEmpty() ? "validation_required" : "validation_failed");
                error.addProperty("error_message", given.isEmpty()
                        ? "This ticket needs the details of its holder"
                        : "The details do not match this ticket");
                error.add("input", type.get("_validation_input"));
                json(exchange, 422, error);
                return;
            }
        }
        ticket.add("validation_fields", given.isEmpty() ? null : GSON.toJsonTree(given));
        json(exchange, 200, ticket);
    }

    // ---- identity API --------------------------------------------------------------------------

    private void identity(HttpExchange exchange, List<String> s) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (s.equals(Collections.singletonList("ping"))) {
            JsonObject pong = new JsonObject();
            pong.addProperty("status", "ok");
            json(exchange, 200, pong);
        } else if (authorization == null || !authorization.matches("Bearer \\S+")) {
            error(exchange, 401, "unauthorized", "A bearer token is needed");
        } else if (s.size() == 3 && s.get(0).equals("events") && s.get(2).equals("fans")) {
            json(exchange, 201, wrap(accounts.createFan(body(exchange))));
        } else if (s.size() == 5 && s.get(0).equals("events") && s.get(2).equals("fans") && s.get(4).equals("identities")) {
            JsonObject identity = accounts.addIdentity(s.get(3), body(exchange));
            if (identity == null) {
                error(exchange, 404, "not_found", "Unknown fan");
            } else {
                json(exchange, 201, wrap(identity));
            }
        } else {
            error(exchange, 404, "not_found", "No such resource");
        }
    }

    // ---- Spotify token service -----------------------------------------------------------------

    /** POST /{application}/auth (form: code) and /{application}/refresh (form: refresh_token) */
    private void tokenService(HttpExchange exchange, List<String> s) throws IOException {
        if (s.size() != 2 || !exchange.getRequestMethod().equals("POST")) {
            error(exchange, 404, "not_found", "No such resource");
            return;
        }
        Map<String, List<String>> form = query(new String(read(exchange), StandardCharsets.UTF_8));
        // the code names the Spotify account that signed in; a refresh token stays with its account
        String account = s.get(1).equals("auth") ? spotify.accountForCode(first(form, "code"))
                : spotify.accountForToken(first(form, "refresh_token"));
        JsonObject token = account == null ? null
                : s.get(1).equals("auth") ? accounts.spotifyAuth(s.get(0), first(form, "code"))
                : s.get(1).equals("refresh") ? accounts.spotifyRefresh(s.get(0), first(form, "refresh_token"))
                : null;
        if (token != null) {
            spotify.bind(token, account);
        }
        if (token == null) {
            error(exchange, 400, "invalid_grant", "Unknown code or refresh token");
        } else {
            json(exchange, 200, token);
        }
    }

    // ---- Spotify Web API ------------------------------------------------------------------------

    private void spotify(HttpExchange exchange, List<String> s, Map<String, List<String>> q) throws IOException {
        JsonElement body = JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8));
        Object[] answer = spotify.handle(exchange.getRequestMethod(), s, q, exchange.getRequestHeaders().getFirst("Authorization"),
                body.isJsonObject() ? body.getAsJsonObject() : null);
        if (answer[1] == null) {
            send(exchange, (int) answer[0], new byte[0]);
        } else {
            json(exchange, (int) answer[0], (JsonElement) answer[1]);
        }
    }

    // ---- Facebook Graph API ----------------------------------------------------------------------

    /** [/v12.0]/me?access_token=..: the profile of the token's person; /{uid}/picture: an avatar. */
    private void graph(HttpExchange exchange, List<String> s, Map<String, List<String>> q) throws IOException {
        List<String> rest = s.isEmpty() || !s.get(0).matches("v[0-9.]+") ? s : s.subList(1, s.size());
        if (rest.size() == 2 && rest.get(1).equals("picture")) {
            // Every /{uid}/picture request gets the same PNG at once with 200, and its type,
            // width, height and redirect parameters are ignored; the Graph API answers such a
            // request by default with a redirect to the image.
            file(exchange, "images/artist.png");
            return;
        }
        // Only the access_token parameter is read: a fields parameter is ignored, so whatever
        // facebookMe gives comes back whichever fields were asked for, where the Graph API returns
        // just the requested fields (id and name when none are named).
        JsonObject person = rest.equals(Collections.singletonList("me")) ? accounts.facebookMe(first(q, "access_token")) : null;
        if (person == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", rest.equals(Collections.singletonList("me")) ? "Invalid OAuth access token." : "Unsupported request");
            error.addProperty("type", "OAuthException");
            error.addProperty("code", rest.equals(Collections.singletonList("me")) ? 190 : 100);
            JsonObject body = new JsonObject();
            body.add("error", error);
            json(exchange, 400, body);
        } else {
            json(exchange, 200, person);
        }
    }

    // ---- files -----------------------------------------------------------------------------------

    private void file(HttpExchange exchange, String name) throws IOException {
        Path file = data.dir().resolve(name);
        if (!Files.isRegularFile(file)) {
            error(exchange, 404, "not_found", "No such file");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file));
    }

    private void home(HttpExchange exchange) throws IOException {
        JsonObject edition = data.edition(null);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, ("<!DOCTYPE html><html><body><h1>" + edition.get("name").getAsString() + " "
                + edition.get("year").getAsString() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** One page of items: {"data": [...], "pagination": {...}}, paged by p (from 1) and maxperpage. */
    static JsonObject page(List<JsonObject> items, Map<String, List<String>> q) {
        int perPage = Math.max(1, number(first(q, "maxperpage"), DEFAULT_PER_PAGE));
        int page = Math.max(1, number(first(q, "p"), 1));
        int total = items.size();
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
            data.add(items.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("total", total);
        pagination.addProperty("total_pages", Math.max(1, (total + perPage - 1) / perPage));
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.add("pagination", pagination);
        return result;
    }

    private static int number(String value, int fallback) {
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static JsonObject wrap(JsonObject resource) {
        JsonObject result = new JsonObject();
        result.add("data", resource);
        return result;
    }

    private static List<String> segments(String path, String prefix) {
        List<String> result = new ArrayList<>();
        for (String segment : path.substring(prefix.length() + 1).split("/")) {
            if (!segment.isEmpty()) {
                result.add(decode(segment));
            }
        }
        return result;
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> result = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                result.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return result;
    }

    static String first(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8));
        if (!body.isJsonObject()) {
            throw new IllegalArgumentException("A JSON object is expected");
        }
        return body.getAsJsonObject();
    }

    /** A body field under either of two spellings (json name or Java field name). */
    private static String field(JsonObject body, String name, String otherName) {
        String value = FestivalData.string(body, name);
        return value != null ? value : FestivalData.string(body, otherName);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void error(HttpExchange exchange, int status, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_type", type);
        error.addProperty("error_message", message);
        error.add("input", new JsonArray());
        json(exchange, status, error);
    }

    /** Writes JSON without the server's own "_" fields, with {base} replaced by this server's url. */
    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        String text = GSON.toJson(strip(body)).replace("{base}", "http://" + host);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement strip(JsonElement element) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().keySet().removeIf(key -> key.startsWith("_"));
            element.getAsJsonObject().entrySet().forEach(entry -> strip(entry.getValue()));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(FestivalServer::strip);
        }
        return element;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
