/*
 * Converts a server JSON reply into a ResponseEntity, copying result, msg and data only when each
 * key is present and non-empty. A JSONException is rethrown unchanged through sneakyThrow, so
 * callers get the original exception.
 */
package com.solmetor.eyu.solmetor.core.base.http;

import android.text.TextUtils;

import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.ResponseEntity;
import com.solmetor.eyu.solmetor.core.base.util.ParserJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseFactory {

    public static ResponseEntity handleResponse(JSONObject responseData) {
        ResponseEntity entity = new ResponseEntity();
        try {
            // A null reply gives an entity whose fields keep their defaults.
            if (responseData!=null) {
                if (ParserJsonUtils.hasAndNotNull(responseData,"result")) {
                    entity.result = responseData.getInt("result");
                }
                if (ParserJsonUtils.hasAndNotNull(responseData,"msg")) {
                    entity.msg = responseData.getString("msg");
                }
                if (ParserJsonUtils.hasAndNotNull(responseData,"data")){
                    String dataJSONString=responseData.getString("data");
                    // data is read as text first so that an empty array "[]" leaves entity.data
                    // unset. Any other value that is not an object makes getJSONObject throw.
                    if (!TextUtils.isEmpty(dataJSONString) && !"[]".equals(dataJSONString)) {
                        entity.data = responseData.getJSONObject("data");
                    }
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return entity;
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
