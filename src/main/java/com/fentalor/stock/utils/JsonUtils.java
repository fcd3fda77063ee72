package com.fentalor.stock.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads from Gson trees.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The member's text (a primitive as is, anything else as JSON), or null when the object or
     * member is missing or null.
     */
    public static String getString(JsonObject json, String key) {
        JsonElement element = json == null ? null : json.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
