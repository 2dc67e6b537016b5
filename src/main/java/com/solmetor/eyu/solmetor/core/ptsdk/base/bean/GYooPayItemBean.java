/*
 * Item details parsed from a JSON string by Gson.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GYooPayItemBean implements BeanType {

    @SerializedName("item_name")
    public String item_name;
    @SerializedName("item_id")
    public String item_id;
    @SerializedName("product_type")
    public String product_type;
    @SerializedName("product_id")
    public String product_id;
    @SerializedName("currency")
    public String currency;
    /**
     * money is parsed as a double.
     */
    @SerializedName("money")
    public double money;

    /**
     * Returns null for null or empty input. It also returns null when Gson throws, because the
     * exception is swallowed, so callers must check for null.
     */
    public static GYooPayItemBean getObj(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, GYooPayItemBean.class);
            } catch (Exception e) {

            }
        }
        return null;
    }
}
