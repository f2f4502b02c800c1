/*
 * Wraps one static Gson for writing any model to JSON and reading it back by class or by a generic
 * Type.
 */
package in.parsel.pvr.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns models into JSON and back with one shared Gson.
 */
public class ModelUtil {

    private static final Gson gson = new Gson();

    public static String serialize(Object model) {
        return gson.toJson(model);
    }

    public static <T> T deserialize(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a Type rather than a Class so generic targets such as a list of models can be read;
     * the caller casts the Object result.
     */
    public static Object deserializeArray(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
