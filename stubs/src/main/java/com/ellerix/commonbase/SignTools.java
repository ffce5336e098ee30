// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * MD5 signature: MD5 of createLinkString(params without "sign") + "&key=" + key, in upper-case hex.
 */
public class SignTools {

    /** The non-null instance fields of a bean (its class and superclasses), or a copy of a map. */
    public static Map<String, Object> convertMap(Object obj) {
        Map<String, Object> map = new HashMap<>();
        if (obj instanceof Map) {
            ((Map<?, ?>) obj).forEach((k, v) -> map.put(String.valueOf(k), v));
            return map;
        }
        try {
            for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || map.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    if (v != null) {
                        map.put(f.getName(), v);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    public static String getMySign(Map<String, Object> params, String key) {
        Map<String, Object> p = new HashMap<>(params);
        p.remove("sign");
        return MD5encryptTool.getMD5(DataChangeTools.createLinkString(p) + "&key=" + key);
    }

    public static String sign(Object obj, String key) {
        return getMySign(convertMap(obj), key);
    }

    /** True when the "sign" value of the bean or map matches the signature of its other values. */
    public static boolean verifyMD5Sign(Object obj, String key) {
        Map<String, Object> map = convertMap(obj);
        Object sign = map.get("sign");
        return sign != null && getMySign(map, key).equalsIgnoreCase(sign.toString());
    }
}
