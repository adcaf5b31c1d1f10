/*
 * Wraps one shared Gson instance for the whole app. fromJson and toJson log the offending input
 * and return null instead of throwing, so callers only check for null.
 */
package com.bravario.aircarowner.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    private static final String TAG = "GsonUtil";

    /**
     * Package-private and static, so this class and the code calling gson() all share the same
     * instance.
     */
    static Gson sGson = new Gson();

    public final static Gson gson() {
        return sGson;
    }

    public static <T> T fromJson(String json, Type type) {
        T result = null;
        try {
            // The result is cast to whatever type the caller assigns it to; the passed Type
            // decides what Gson builds.
            result = sGson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "GsonUtil fromJson met an error json:" + json);
        }
        return result;
    }

    public static String toJson(Object object) {
        String result = null;
        try {
            result = sGson.toJson(object);
        } catch (Exception e) {
            LogUtil.e(TAG, "GsonUtil toJson met an error object:" + object);
        }
        return result;
    }
}
