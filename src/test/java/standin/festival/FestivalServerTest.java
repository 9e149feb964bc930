package standin.festival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The list rules the app's sync relies on: newest change first, deletions only with history, paging. */
public class FestivalServerTest {

    private FestivalServer server;

    @Before
    public void start() throws Exception {
        server = new FestivalServer(FestivalServer.defaultDataDir()).start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject get(String list, String query) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + FestivalServer.API
                + "/events/festival/editions/2026/" + list + "?" + query);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void deletedItemComesFirstAndOnlyWithHistory() throws Exception {
        server.data().delete("artists", "3");

        JsonArray history = get("artists", "includehistory=true&maxperpage=50").getAsJsonArray("data");
        assertEquals(3, history.get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(history.get(0).getAsJsonObject().has("deleted_at"));

        for (Object artist : get("artists", "maxperpage=50").getAsJsonArray("data")) {
            assertFalse(((JsonObject) artist).get("id").getAsInt() == 3);
        }
    }

    @Test
    public void pagesByMaxPerPage() throws Exception {
        JsonObject second = get("artists", "maxperpage=3&p=2");
        assertEquals(1, second.getAsJsonArray("data").size());
        assertEquals(2, second.getAsJsonObject("pagination").get("total_pages").getAsInt());
    }
}
