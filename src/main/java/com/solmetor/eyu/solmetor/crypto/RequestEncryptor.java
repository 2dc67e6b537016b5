/*
 * Packs a request bean for sending. encryptMap puts the current time in milliseconds under ts and
 * the Base64 of the bean's Gson JSON under d. NO_WRAP keeps d on one line, with no line breaks.
 */
package com.solmetor.eyu.solmetor.crypto;

import android.util.Base64;

import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooBaseRequestBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooGsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 请求参数编码：d 为请求JSON（UTF-8）的Base64，ts 为请求时间
 */
public class RequestEncryptor {

    /**
     * 把请求bean编码后放入params：ts 与 d
     */
    public static void encryptMap(HashMap<String, String> params, GYooBaseRequestBean bean) {
        // ts is computed once, so the map and encryptTS get the same string.
        String ts = String.valueOf(System.currentTimeMillis());
        params.put("ts", ts);
        params.put("d", encryptTS(GYooGsonUtil.toJson(bean), ts));
    }

    /**
     * 返回json的Base64（不换行）；ts 随请求另行发送，不参与编码
     */
    public static String encryptTS(String json, String ts) {
        // For example, the JSON "{}" becomes "e30=".
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
