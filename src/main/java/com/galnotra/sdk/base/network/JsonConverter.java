/*
 * Converts an org.json JSONObject into an instance of the given class by serializing it to a
 * string and parsing that with one shared Gson; null input or a JsonSyntaxException yields null.
 */
package com.galnotra.sdk.base.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class JsonConverter {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(JSONObject jo, final Class<T> classOfT) {
        if (jo == null) return null;
        String json = jo.toString();
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e){
            return null;
        }
    }
}
