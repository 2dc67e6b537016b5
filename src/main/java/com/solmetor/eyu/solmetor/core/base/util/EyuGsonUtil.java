/*
 * Builds a Gson that writes null fields, does not HTML-escape, and uses StringNullAdapter for
 * String values. toJson then serializes a BeanType with it.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.BeanType;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.adapter.StringNullAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class EyuGsonUtil {
    public static Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping()
                .serializeNulls();
        gsonBuilder.registerTypeAdapter(String.class, new StringNullAdapter());
        return gsonBuilder.create();
    }
    public static  String toJson(BeanType eyuBeanType){
        try {
            // A new Gson is built on every call, and any serialization failure returns an empty
            // string.
            return getGson().toJson(eyuBeanType);
        }catch(Exception e){
            return "";
        }
    }
}
