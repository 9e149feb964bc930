// Stand-in for co.selrania.dexter (the in-house Dexter debugging toolkit, not served by any
// registry): keeps the configuration handed to each named Dexter plugin.
package co.selrania.dexter;

import java.util.HashMap;
import java.util.Map;

public final class Dexter {

    private static final Map<String, Map<String, Object>> sConfigurations = new HashMap<>();

    private Dexter() {
    }

    /**
     * Configures the plugin of the given name; a later call for the same plugin adds to and
     * overrides its earlier values.
     */
    public static synchronized void configure(String plugin, Map<String, Object> configuration) {
        Map<String, Object> current = sConfigurations.get(plugin);
        if (current == null) {
            current = new HashMap<>();
            sConfigurations.put(plugin, current);
        }
        current.putAll(configuration);
    }
}
