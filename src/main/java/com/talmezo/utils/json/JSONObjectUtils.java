/*
 * Turns org.json trees into plain Java collections. toMap and toJava call each other, so objects
 * nested at any depth become maps and arrays become lists. All other values pass through
 * unchanged, except the JSON null sentinel.
 */
package com.talmezo.utils.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONObjectUtils {
    private JSONObjectUtils() {
    }

    /**
     * Converts the object to a map, nested objects to maps and arrays to lists; JSON null becomes
     * null.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(object.opt(key)));
        }
        return map;
    }

    /**
     * Converts values one at a time, recursing through toMap and itself. For example,
     * {"a":[1,{"b":null}]} becomes a map from "a" to a list holding 1 and a map from "b" to null.
     */
    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; any other value is returned as it is.
        return value == JSONObject.NULL ? null : value;
    }
}
