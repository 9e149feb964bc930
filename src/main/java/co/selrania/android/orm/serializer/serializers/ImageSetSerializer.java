/*
 * Converts an ImageSet to JSON text for a TEXT column and rebuilds a new ImageSet from that text,
 * one size key per url.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;
import co.selrania.android.orm.type.ImageSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Stores an ImageSet as a JSON object of size to url, e.g. {"640":"a.jpg","1280":"b.jpg"}.
 */
public class ImageSetSerializer extends SerializableTextFieldType<ImageSet> {

    @Override
    public boolean canSerialize(Class<?> type) {
        return ImageSet.class.equals(type);
    }

    @Override
    public String serialize(Object value) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : ((ImageSet) value).entrySet()) {
                // org.json removes a key that is put with a null value, so an entry whose url is
                // null is not written and does not come back.
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignored) {
            // only a null key can fail here, and ImageSet keys come from JSON keys
        }
        return json.toString();
    }

    @Override
    public ImageSet deserialize(String value) {
        ImageSet imageSet = new ImageSet();
        try {
            JSONObject json = new JSONObject(value);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString coerces values that are not text, so {"640":12} yields the url "12".
                // JSON null becomes a null url.
                imageSet.put(key, json.isNull(key) ? null : json.getString(key));
            }
        } catch (JSONException ignored) {
            // text that is not a JSON object gives an empty set
        }
        return imageSet;
    }
}
