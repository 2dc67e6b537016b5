/*
 * Builds a Gson that keeps HTML characters unescaped, writes null fields, and handles String
 * fields with StringNullAdapter; toJson uses it and returns "" when serialization throws.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.BeanType;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.adapter.StringNullAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GYooGsonUtil {

    public static Gson getGson() {
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping().serializeNulls();//禁用 html 转义符 & null 序列化
        gb.registerTypeAdapter(String.class, new StringNullAdapter());
        return gb.create();
    }

    /**
     * 转为JSON字符串，失败时返回空串
     */
    public static String toJson(BeanType bean) {
        String json = "";
        try {
            // A new Gson is built on every call; nothing is cached between calls.
            json = getGson().toJson(bean);
        } catch (Exception e) {
            json = "";
        }
        return json;
    }


}
