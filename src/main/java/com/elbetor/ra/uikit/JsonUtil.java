/*
 * Serialises any object to a JSON string through one shared Gson instance.
 */
package com.elbetor.ra.uikit;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
