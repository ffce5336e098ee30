// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class DataChangeTools {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static String bean2gson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T gson2bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> List<T> gson2List(String json, Class<T> clazz) {
        return GSON.fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(List.class, clazz).getType());
    }

    /** Copies a bean or map into the given type through its JSON form. */
    public static <T> T convert2bean(Object obj, Class<T> clazz) {
        return gson2bean(bean2gson(obj), clazz);
    }

    /** "k1=v1&k2=v2..." over the keys in ascending order, leaving out null and empty values. */
    public static String createLinkString(Map<String, ?> params) {
        return new TreeMap<>(params).entrySet().stream()
                .filter(e -> e.getValue() != null && !e.getValue().toString().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
    }
}
