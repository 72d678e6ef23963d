/*
 * Converts lists to and from JSON through one shared Gson instance that serializes complex map
 * keys and uses the yyyy-MM-dd HH:mm:ss date format.
 */
package com.ximalaya.android.car.babycar.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    private static Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> List<T> parseList(String json, Type t) {
        List<T> result = null;
        try {
            // Any parse failure is printed and yields null, so callers must handle a null list.
            result = gson.fromJson(json, t);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static <T> String toJson(List<T> list) {

        String json = "";
        try {
            // On failure the stack trace is printed and the initial value of json is returned.
            json = gson.toJson(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
