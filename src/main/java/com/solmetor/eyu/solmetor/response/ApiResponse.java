/*
 * Wraps a server JSON reply of the form result, msg, data. The JSON constructor stores the object
 * and calls parse. parse sets resultCode and data, then calls the overridable parseData hook.
 * Because parseData runs inside this constructor, a subclass field with an initializer would be
 * reset after parseData assigns it. The String constructor builds an error JSON from
 * ErrorConst.CODE_11028 and leaves resultCode at 0.
 */
package com.solmetor.eyu.solmetor.response;

import android.text.TextUtils;

import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public String data;
    public int resultCode;
    public String error;
    public JSONObject rawJson;

    public ApiResponse(JSONObject jsonObject) {
        rawJson = jsonObject;
        parse();
    }

    public ApiResponse(String error) {
        this.error = error;
        raiseError();
    }

    public final void raiseError() {
        JSONObject errorJson = new JSONObject();
        try {
            int result = ErrorConst.CODE_11028;
            errorJson.put("result", result);
            errorJson.put("msg", ErrorConst.getErrorMsg(AppInfo.application, result));

            if (!TextUtils.isEmpty(error)) {
                errorJson.put("error", error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The error is created but not thrown
        new Error(errorJson.toString());
    }

    public final void parse() {
        // -1 marks a null or unreadable reply. A reply with no "result" key instead gives 0
        // through optInt.
        resultCode = -1;

        if (rawJson != null) {
            try {
                resultCode = rawJson.optInt("result");
                String msg = rawJson.optString("msg");
                // optString yields "" when the key is missing, so the empty check below also
                // covers a missing "data".
                data = rawJson.optString("data");

                // Skips parseData for an empty string and for the literal empty JSON array.
                if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                    parseData(data);
                }
            } catch (Exception e) {
                resultCode = -1;
            }
        }
    }

    /**
     * Only 1 counts as success. The values -1, 0 and every other code are failures.
     */
    public boolean isSuccess() {
        return resultCode == 1;
    }

    public void parseData(String data) {
        // Default implementation does nothing
    }
}
