/*
 * Guards for reading JSONObject fields. Each check passes only when the object and key are
 * non-null and the value exists, is not JSON null and does not have empty text. The two typed
 * checks also match the value's text against a numeric pattern.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonUtils {

    public static boolean hasAndNotNull(JSONObject object, String key) {
        boolean hasNotNullKey = false;
        try {
            // Values that are not strings also pass, because getString returns their text form.
            // For example, 0 or false count as present.
            hasNotNullKey = object != null && key!=null && object.has(key) && !object.isNull(key) && object.getString(key)!=null && !"".equals(object.getString(key));
        } catch (JSONException e) {
        }
        return hasNotNullKey;
    }

    public static boolean hasNotNullAndIsDouble(JSONObject object, String key) {
        boolean hasNotNullAndIsDouble_Key = false;
        try {
            // The pattern allows one optional leading minus, then digits, dots and upper-case E.
            // "1.5E3" and "-2" pass; "1e3" and "+2" fail.
            hasNotNullAndIsDouble_Key = object != null && key!=null && object.has(key) && !object.isNull(key) && object.getString(key)!=null && !"".equals(object.getString(key)) && (object.getString(key)).matches("[-]?[0-9.E]+$");
        } catch (JSONException e) {
        }
        return hasNotNullAndIsDouble_Key;
    }

    public static boolean hasNotNullAndIsIntOrLong(JSONObject object, String key) {
        boolean hasNotNullAndIsIntOrLong_Key = false;
        try {
            // Minus signs, digits and upper-case E may appear anywhere, so "-42" and "12E3" pass
            // while "4.2" fails.
            hasNotNullAndIsIntOrLong_Key = object != null && key!=null && object.has(key) && !object.isNull(key) && object.getString(key)!=null && !"".equals(object.getString(key)) && (object.getString(key)).matches("[-0-9E]+$");
        } catch (JSONException e) {
        }
        return hasNotNullAndIsIntOrLong_Key;
    }
}
