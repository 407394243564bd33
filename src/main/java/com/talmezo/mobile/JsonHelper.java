package com.talmezo.mobile;

import com.talmezo.utils.json.JSONObjectUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * JSON to the HashMaps the caches keep: nested objects become HashMaps, arrays lists.
 */
class JsonHelper {
    static HashMap<String, Object> toMap(JSONObject json) {
        return new HashMap<>(JSONObjectUtils.toMap(json));
    }
}
