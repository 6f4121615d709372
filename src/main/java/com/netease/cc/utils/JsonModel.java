/*
 * Gson-backed JSON parsing. List parsing supplies a hand-built ArrayList<T> type so Gson knows the
 * element class at run time. The org.json overloads convert to text and reuse the string versions.
 */
package com.netease.cc.utils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel implements Serializable {

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // Passing clazz alone would leave Gson without an element type, so it would produce
        // generic maps instead of T.
        Type type = new ListType(clazz);
        return new Gson().fromJson(json, type);
    }

    public static <T> List<T> parseArray(JSONArray array, Class<T> clazz) {

        if (array == null) {
            // A null array yields an immutable empty list rather than going through Gson.
            return Collections.emptyList();
        }

        return parseArray(array.toString(), clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    public static <T> T parseObject(JSONObject jsonObject, Class<T> clazz) {
        return parseObject(jsonObject.toString(), clazz);
    }

    private static class ListType implements ParameterizedType {
        private Type elementType;

        private ListType(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getOwnerType() {
            // No owner type: ArrayList is a top-level class.
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }
    }
}
