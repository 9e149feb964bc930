/*
 * Wraps one push message as a string map, built from plain text, an existing map or a Bundle; the
 * text or Bundle is kept only by the constructor that received it.
 */
package co.selrania.android.pnssdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PnsMessage {
    private String message;
    private Map<String,String> mMap;
    private Bundle mBundle;

    /**
     * Text is stored under the "message" key next to a "default" entry that holds an empty value.
     */
    public PnsMessage(String message) {
        this.message = message;
        mMap = new HashMap<>();
        mMap.put("message",message);
        mMap.put("default","");
    }

    public PnsMessage(Map<String,String> map) {
        mMap = map;
    }

    public PnsMessage(Bundle bundle) {
        mBundle = bundle;
        mMap = new HashMap<>();
        for (String key : bundle.keySet())
            mMap.put(key,""+bundle.get(key));
    }


    public String getMessage() {return message;}
    public Map<String,String> getMap() {return mMap;}
    public Bundle getBundle() { return mBundle; }

    @Override
    public String toString() {
        return "PnsMessage{" +
                "message='" + message + '\'' +
                ", mMap=" + mMap +
                '}';
    }
}
