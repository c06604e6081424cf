package com.elretia.commonlibrary.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Json 转换工具: 服务器返回的原始字符串转成实体或实体列表; 字符串为空或不是合法的 json 时返回 null.
 */
public final class GsonTools {

    private static final Gson gson = new Gson();

    private GsonTools() {
    }

    public static <T> T getPerson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * json 数组转成 ArrayList (调用方会把结果强转成 ArrayList 再增删).
     */
    public static <T> List<T> getJsonArray(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
