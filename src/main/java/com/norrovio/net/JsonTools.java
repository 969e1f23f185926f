/*
 * Converts between flat JSON objects and string-to-string maps with org.json. The public methods
 * catch parse and build errors and return an empty or partial result instead of throwing.
 */
package com.norrovio.net;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {

    /**
     * Keys are copied one at a time, so an error after some keys are copied keeps those entries
     * and the map is partial. Invalid JSON gives an empty map after logging.
     */
    public static Map<String, String> stringJsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        JSONObject jObject;
        try {
            jObject = new JSONObject(json);
            Iterator<?> keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            Log.e("NorroVio", "Cannot parse json string to map", e);
        }
        return map;
    }

    /**
     * Any exception gives an empty map, including the empty object {}, for which names() returns
     * null.
     */
    public static Map<String, String> unmarshallMap(String json) {
        try {
            return unmarshall(json);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private static Map<String, String> unmarshall(String json) throws JSONException {
        Map<String, String> result = new HashMap<>();
        JSONObject jObject = new JSONObject(json);
        JSONArray names = jObject.names();

        for (int i = 0; i < names.length(); i++) {
            result.put(names.getString(i), jObject.getString(names.getString(i)));
        }
        return result;
    }

    /**
     * Logs the failure and returns an empty string when building the JSON fails.
     */
    public static String marshallMap(Map<String, String> details) {
        String result;
        try {
            result = marshall(details);
        } catch (Exception e) {
            Log.e("NorroVio", "Could not marshall map with details due to " + e.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * org.json drops a key put with a null value, so such entries are left out of the output.
     */
    private static String marshall(Map<String, String> details) throws JSONException {
        JSONObject jObject = new JSONObject();
        for (Map.Entry<String, String> entry : details.entrySet()) {
            jObject.put(entry.getKey(), entry.getValue());
        }
        return jObject.toString();
    }


}
