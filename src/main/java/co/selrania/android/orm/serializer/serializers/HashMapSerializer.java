/*
 * Converts a HashMap field to JSON text for a TEXT column and parses that text back into a new
 * HashMap.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores a HashMap as a JSON object; values come back as the JSON types (String, Integer, Double,
 * Boolean, ...), JSON null as null.
 */
public class HashMapSerializer extends SerializableTextFieldType<HashMap<String, Object>> {

    @Override
    public boolean canSerialize(Class<?> type) {
        return HashMap.class.equals(type);
    }

    @Override
    public String serialize(Object value) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) value).entrySet()) {
                // Keys pass through String.valueOf, so an Integer key 7 is stored as "7" and comes
                // back as a String. A null value is written as JSONObject.NULL, because org.json
                // removes a key that is put with plain null.
                json.put(String.valueOf(entry.getKey()), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        } catch (JSONException ignored) {
            // non-finite numbers cannot be written to JSON and are left out
        }
        return json.toString();
    }

    @Override
    public HashMap<String, Object> deserialize(String value) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(value);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // isNull turns JSONObject.NULL back into a Java null, so {"a":null} round-trips to
                // a key a with the value null.
                map.put(key, json.isNull(key) ? null : json.get(key));
            }
        } catch (JSONException ignored) {
            // text that is not a JSON object gives an empty map
        }
        return map;
    }
}
