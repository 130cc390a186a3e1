package com.renvivel.model;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Base of the JSON models: public fields are filled from JSON by name, and toString() gives the
 * model back as JSON. A Uri travels as its string.
 */
public class Model {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Uri.class, new TypeAdapter<Uri>() {
                @Override
                public void write(JsonWriter out, Uri value) throws IOException {
                    out.value(value.toString());
                }

                @Override
                public Uri read(JsonReader in) throws IOException {
                    return Uri.parse(in.nextString());
                }
            }.nullSafe())
            .create();

    /**
     * The model of the JSON object, or null when the text is null or not such an object.
     */
    public static <T> T parse(Class<T> type, String json) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Log.warn("Model", "parse " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * The models of a JSON array, or null as parse gives it.
     */
    public static <T> ArrayList<T> parseList(Class<T> type, String json) {
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        } catch (JsonParseException e) {
            Log.warn("Model", "parseList " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * The models of a JSON object whose values are all of one type, by key.
     */
    public static <T> JSONMap<T> parseMap(Class<T> type, String json) {
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(JSONMap.class, type).getType());
        } catch (JsonParseException e) {
            Log.warn("Model", "parseMap " + type.getSimpleName(), e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The id of the item that the model describes; models with an id override it.
     */
    public Long getId() {
        return null;
    }

    @Override
    public String toString() {
        return toJson(this);
    }

    public static class JSONMap<V> extends LinkedHashMap<String, V> {
    }
}
