/*
 * Error helpers. One forwards an event to b.networkWithEventError. The other packs a code, a
 * message and an optional detail into JSON text that becomes the message of an Error.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import android.app.Activity;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.e.b;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuErrorUtil {

    public static void eventError(Activity activity, String key, String msg) {
        b.networkWithEventError(activity, key, msg);
    }

    public static Error getErrorJson(int code, String msg, String extra) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("result", code);
            errorJson.put("msg", msg);
            // The "error" key is added only for non-empty extra, so (5, "x", null) gives
            // {"result":5,"msg":"x"}.
            if (!TextUtils.isEmpty(extra)) {
                errorJson.put("error", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Error(errorJson.toString());
    }
}
