/*
 * Turns JSON text into objects with Gson: one method maps a whole string to a class, and the other
 * parses a JSON array and maps each element in order.
 */
package com.garbenia.booking.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * 解析json字符串。
 */
public class JsonUtil {

    /**
     * 根据json字符串获取事先定义的实体类
     */
    public static <T> T jsonToObject(String jsonStr, Class<T> t) throws JsonSyntaxException
    {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, t);
    }

    /**
     * 根据json字符串获取返回一个数组集
     */
    public static <T> ArrayList<T> fromJsonList(String res, Class<T> cls) {
        Gson gson = new Gson();
        ArrayList<T> mList = new ArrayList<>();
        // getAsJsonArray throws IllegalStateException when the top-level value is not an array; an
        // empty array yields an empty list.
        JsonArray array = new JsonParser().parse(res).getAsJsonArray();
        for(final JsonElement elem : array){
            mList.add(gson.fromJson(elem, cls));
        }
        return mList;
    }
}
