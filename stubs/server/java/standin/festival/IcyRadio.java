// Stand-in for an internet radio server (SHOUTcast/Icecast) that the app's stream playlists point
// at ({base}/radio/<station>): it sends audio with ICY metadata blocks when the client asks for them
// ("Icy-MetaData: 1"), the header "icy-metaint" giving the audio bytes between two blocks, each
// block carrying StreamTitle='<artist - title>'. Stations and their songs come from data/radio.json;
// every new listener joins at the station's next song, so the title changes from one connection
// to the next. The stream is short: two stretches of audio with one metadata block between them.
package standin.festival;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IcyRadio {

    public static final String PATH = "/radio/";

    private final Path dir;
    private final JsonObject stations;
    private final Map<String, Integer> listeners = new HashMap<>();

    public IcyRadio(Path dataDir) throws IOException {
        dir = dataDir;
        Path file = dataDir.resolve("radio.json");
        stations = Files.isRegularFile(file)
                ? JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
    }

    /** The title the station plays for its n-th listener (0-based). */
    public String title(String station, int listener) {
        JsonArray titles = stations.getAsJsonObject(station).getAsJsonArray("titles");
        return titles.get(listener % titles.size()).getAsString();
    }

    /** Answers GET /radio/{station}; false when there is no such station. */
    boolean serve(HttpExchange exchange, String station) throws IOException {
        JsonObject s = stations.getAsJsonObject(station);
        if (s == null) {
            return false;
        }
        int listener;
        synchronized (listeners) {
            listener = listeners.merge(station, 1, Integer::sum) - 1;
        }
        byte[] sound = Files.readAllBytes(dir.resolve("audio").resolve(s.get("audio").getAsString()));
        int metaInt = s.get("metaint").getAsInt();
        byte[] audio = Arrays.copyOf(sound, metaInt); // padded with silence when the file is shorter
        boolean withMeta = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(audio);
        if (withMeta) {
            byte[] meta = ("StreamTitle='" + title(station, listener) + "';").getBytes(StandardCharsets.UTF_8);
            int blocks = (meta.length + 15) / 16;
            body.write(blocks);
            body.write(Arrays.copyOf(meta, blocks * 16));
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(metaInt));
        }
        body.write(audio);
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", s.get("name").getAsString());
        // The length is announced up front as a Content-Length, whereas a live SHOUTcast or
        // Icecast stream sends no length and keeps going until the listener disconnects.
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
        return true;
    }
}
