// Stand-in for the festival API's content store: one festival edition read from the JSON files
// under stubs/server/data, kept in memory, so that changes and deletions made while it runs show
// up in later answers.
package standin.festival;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FestivalData {

    /** List endpoints under /events/{festival}/editions/{edition}/, each read from {name}.json. */
    public static final String[] LISTS = {"artists", "stages", "pois", "categories", "pages", "sponsors",
            "tickettypes", "cardtypes", "cards", "albums", "playlists"};

    /** Written by the server on changes, e.g. 2026-12-14T16:10:00+00:00. */
    static final DateTimeFormatter WRITE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    /** Read: offsets as +02:00, +0200 or Z. */
    private static final DateTimeFormatter READ = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss").optionalStart().appendPattern("XXX").optionalEnd()
            .optionalStart().appendPattern("XX").optionalEnd().toFormatter();

    private final Path dir;
    private final JsonObject edition;
    private final Map<String, JsonArray> lists = new HashMap<>();
    private final JsonObject map;
    private final JsonArray tickets;
    private final JsonObject translations;

    public FestivalData(Path dir) throws IOException {
        this.dir = dir;
        edition = read("edition.json").getAsJsonObject();
        for (String name : LISTS) {
            lists.put(name, read(name + ".json").getAsJsonArray());
        }
        map = read("map.json").getAsJsonObject();
        tickets = read("tickets.json").getAsJsonArray();
        translations = read("translations.json").getAsJsonObject();
    }

    JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8));
    }

    Path dir() {
        return dir;
    }

    public String festival() {
        return edition.get("_festival").getAsString();
    }

    public String edition() {
        return edition.get("route_identifier").getAsString();
    }

    public boolean isEdition(String festival, String edition) {
        return festival().equals(festival) && edition().equals(edition);
    }

    /** The edition with its children, or the child edition with the given route identifier (null if none). */
    public synchronized JsonObject edition(String childEdition) {
        if (childEdition == null) {
            return edition.deepCopy();
        }
        if (edition.has("children")) {
            for (JsonElement child : edition.getAsJsonArray("children")) {
                if (childEdition.equals(string(child.getAsJsonObject(), "route_identifier"))) {
                    return child.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    public synchronized JsonObject mapOptions() {
        return map.deepCopy();
    }

    /** App strings (resource name -> text) of a language, e.g. "nl" or "nl-BE"; empty for other languages. */
    public synchronized JsonObject translations(String locale) {
        String language = locale == null ? "" : locale.split("[-_]")[0];
        return translations.has(language) ? translations.getAsJsonObject(language).deepCopy() : new JsonObject();
    }

    /**
     * The items of one list the way a client asked for them: those of the child edition (an item
     * with "_child_edition" belongs to that child only), deleted items only with history, newest
     * change first.
     */
    public synchronized List<JsonObject> query(String list, String childEdition, boolean includeHistory) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : lists.get(list)) {
            JsonObject item = element.getAsJsonObject();
            String owner = string(item, "_child_edition");
            boolean deleted = string(item, "deleted_at") != null;
            if ((owner == null || owner.equals(childEdition)) && (includeHistory || !deleted)) {
                result.add(item.deepCopy());
            }
        }
        // stable: items without dates keep the order of the file
        result.sort(Comparator.comparing(FestivalData::changedAt, Comparator.nullsLast(Comparator.reverseOrder())));
        return result;
    }

    /** Sets a field of an item and marks the item modified now. */
    public synchronized void change(String list, String id, String field, JsonElement value) {
        JsonObject item = find(list, id);
        item.add(field, value);
        item.addProperty(item.has("updated_at") && !item.has("modified_at") ? "updated_at" : "modified_at", now());
    }

    /** Marks an item deleted now; it is then only listed with includehistory=true. */
    public synchronized void delete(String list, String id) {
        find(list, id).addProperty("deleted_at", now());
    }

    private JsonObject find(String list, String id) {
        for (JsonElement element : lists.get(list)) {
            JsonObject item = element.getAsJsonObject();
            for (String key : new String[]{"id", "fixed_id", "card_type_id"}) {
                if (id.equals(string(item, key))) {
                    return item;
                }
            }
        }
        throw new IllegalArgumentException("no item " + id + " in " + list);
    }

    /** The ticket with the given code, or null. */
    public synchronized JsonObject ticket(String code) {
        for (JsonElement element : tickets) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) {
                return element.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The ticket type with the given identifier, or null. */
    public synchronized JsonObject ticketType(String identifier) {
        for (JsonElement element : lists.get("tickettypes")) {
            if (identifier.equals(string(element.getAsJsonObject(), "identifier"))) {
                return element.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** performance id -> artist id, over the artists that are not deleted. */
    public synchronized Map<Integer, Integer> performanceArtists() {
        Map<Integer, Integer> result = new HashMap<>();
        for (JsonObject artist : query("artists", null, false)) {
            if (artist.has("performances")) {
                for (JsonElement performance : artist.getAsJsonArray("performances")) {
                    result.put(performance.getAsJsonObject().get("id").getAsInt(), artist.get("id").getAsInt());
                }
            }
        }
        return result;
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(WRITE);
    }

    /** The later of an item's modification (modified_at or updated_at) and deletion date. */
    static OffsetDateTime changedAt(JsonObject item) {
        OffsetDateTime result = null;
        for (String key : new String[]{"modified_at", "updated_at", "deleted_at"}) {
            String value = string(item, key);
            if (value != null && !value.isEmpty()) {
                OffsetDateTime date = OffsetDateTime.parse(value.replace("Z", "+00:00"), READ);
                if (result == null || date.isAfter(result)) {
                    result = date;
                }
            }
        }
        return result;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
