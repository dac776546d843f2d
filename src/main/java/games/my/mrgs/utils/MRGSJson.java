/*
 * Parses JSON object text into an MRGSMap by walking the org.json tree: mapWithString parses the
 * top level, toMap copies each key's converted value, and convert recurses so nested objects
 * become MRGSMaps and arrays become lists.
 */
package games.my.mrgs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON text to MRGSMap: objects become MRGSMaps, arrays lists, JSON null is left out.
 */
public final class MRGSJson {

    private MRGSJson() {
    }

    @NonNull
    public static MRGSMap mapWithString(@Nullable String json) throws JSONException {
        // A null input is rejected with the same exception type as malformed text.
        if (json == null) throw new JSONException("json is null");
        return toMap(new JSONObject(json));
    }

    private static MRGSMap toMap(JSONObject object) throws JSONException {
        MRGSMap map = new MRGSMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = convert(object.get(key));
            if (value != null) map.put(key, value);
        }
        return map;
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            // Inside arrays a JSON null becomes a Java null element rather than being dropped as
            // it is for object keys; e.g. [1,null] becomes the two-element list [1, null].
            for (int i = 0; i < array.length(); i++) list.add(convert(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
