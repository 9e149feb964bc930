// Stand-in for co.selrania.dexter.Dexter, the maker's debugging library (not served by any
// registry): only configure(), which keeps each plugin's configuration.
package co.selrania.dexter;

import java.util.HashMap;
import java.util.Map;

public final class Dexter {

    private static final Map<String, Map<String, Object>> sConfigurations = new HashMap<>();

    private Dexter() {
    }

    public static synchronized void configure(String pluginId, Map<String, Object> configuration) {
        sConfigurations.put(pluginId, new HashMap<>(configuration));
    }
}
