package games.my.mrgs;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Parameter map of the MRGS requests; nested maps and lists become JSON objects and arrays.
 */
public class MRGSMap extends HashMap<Object, Object> {

    private static final long serialVersionUID = 1L;

    public MRGSMap() {
        super();
    }

    public MRGSMap(Object key, Object value) {
        super();
        put(key, value);
    }

    public void addObject(String key, Object value) {
        put(key, value);
    }

    public void setObject(String key, Object value) {
        put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) super.get(key);
    }

    /**
     * Returns the value under key, or def when the key is absent or holds null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = super.get(key);
        return value != null ? (T) value : def;
    }

    @NonNull
    public String asJsonString() {
        return new JSONObject(this).toString();
    }

    @NonNull
    @Override
    public String toString() {
        return asJsonString();
    }
}
