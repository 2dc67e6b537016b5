/*
 * Holds the parameters of one purchase in static fields. Every instance, including each
 * getPayModel result, shares the same values, and each setPayModelWithMap call replaces the values
 * of the previous purchase.
 */
package com.solmetor.eyu.solmetor.entities;

import android.text.TextUtils;

import java.util.HashMap;

public class EyuPayModel {
    public static String cpOrderId;
    public static String roleId;
    public static String roleName;
    public static String roleLevel;
    public static String vipLevel;
    public static String payCode;
    public static String itemId;
    public static String serverId;
    public static String uid;
    public static String serverName;
    public static String itemName;
    public static String ext;

    public static String notifyUrl;

    public EyuPayModel(){
        
    }

    /**
     * Returns a new instance, but because all fields are static it exposes the same data as this
     * one.
     */
    public EyuPayModel getPayModel(){
        return new EyuPayModel();
    }

    /**
     * Reads fixed snake_case keys, and user_id is stored in uid. Any key absent from the map sets
     * its field to null, except pay_code, which falls back to "google" when missing or empty.
     */
    public void setPayModelWithMap(HashMap<String, String> payParams){
        EyuPayModel.cpOrderId = payParams.get("cp_order_id");
        EyuPayModel.roleId = payParams.get("role_id");
        EyuPayModel.roleName = payParams.get("role_name");
        EyuPayModel.roleLevel = payParams.get("role_level");
        EyuPayModel.vipLevel = payParams.get("vip_level");
        EyuPayModel.payCode = payParams.get("pay_code");
        if(TextUtils.isEmpty(EyuPayModel.payCode)){
            EyuPayModel.payCode = "google";
        }
        EyuPayModel.itemId = payParams.get("item_id");
        EyuPayModel.serverId = payParams.get("server_id");
        EyuPayModel.uid = payParams.get("user_id");
        EyuPayModel.serverName = payParams.get("server_name");
        EyuPayModel.ext = payParams.get("ext");
        EyuPayModel.itemName = payParams.get("item_name");
        EyuPayModel.notifyUrl = payParams.get("notify_url");
    }
}
