/*
 * Copies "result", "msg" and "data" from a server JSON reply into a new ResponseEntity, skipping
 * keys that are absent or null; a null response yields an entity with only default fields.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.http;

import android.text.TextUtils;

import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.ResponseEntity;
import com.solmetor.eyu.solmetor.core.base.util.ParserJsonUtils;

import org.json.JSONObject;

public class ApiResponseFactory {

    public static ResponseEntity handleResponse(final JSONObject response) throws Exception {
        final ResponseEntity entity = new ResponseEntity();
        if (null != response) {
            if (ParserJsonUtils.hasAndNotNull(response, "result")) {
                entity.result = response.getInt("result");
            }
            if (ParserJsonUtils.hasAndNotNull(response, "msg")) {
                entity.msg = response.getString("msg");
            }
            // data counts as missing when its text is empty or "[]"; any other non-object value
            // makes getJSONObject throw, and the exception reaches the caller.
            if (ParserJsonUtils.hasAndNotNull(response, "data") && !TextUtils.isEmpty(response.getString("data"))
                    && !"[]".equals(response.getString("data"))) {
                entity.data = response.getJSONObject("data");
            }
        }
        return entity;
    }
}
