/*
 * Builds a java.lang.Error whose message is a JSON string with "result", "msg" and an optional
 * "error", and passes SDK-internal error events on to NetworkApi.networkWithEventError.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.app.Activity;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.network.NetworkApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtil {
    /**
     * 构建内容为错误JSON的Error
     */
    public static Error getErrorJson(int statusCode, String message , String error){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result" , statusCode);
            jsonObject.put("msg" , message);
            // "error" is left out when null or empty; a null message is also omitted, because
            // JSONObject.put with a null value removes the key.
            if (!TextUtils.isEmpty(error)){
                jsonObject.put("error" , error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Error(jsonObject.toString());
    }

    /**
     * sdk内部错误事件上报
     */
    public static void eventError(Activity activity , String errorId , String error){
        NetworkApi.networkWithEventError(activity , errorId , error);
    }
}
