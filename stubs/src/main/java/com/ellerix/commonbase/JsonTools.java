// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import com.alibaba.fastjson.JSON;

public class JsonTools {
    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T toBean(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
