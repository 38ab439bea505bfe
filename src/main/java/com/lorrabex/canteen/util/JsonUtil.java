/*
 * Turns a JSON array of objects into a list of plain maps, one map per element and in array order.
 */
package com.lorrabex.canteen.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    /**
     * One map per JSON object of the array, with its keys and values; a JSON null becomes null.
     */
    public static List<Map<String, Object>> jsonArrayToList(JSONArray array) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, so one such
            // element fails the whole call.
            JSONObject object = array.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys come from the object itself, so isNull only catches JSON nulls here. Nested
                // objects and arrays are stored as the JSON values get returns.
                map.put(key, object.isNull(key) ? null : object.get(key));
            }
            list.add(map);
        }
        return list;
    }
}
