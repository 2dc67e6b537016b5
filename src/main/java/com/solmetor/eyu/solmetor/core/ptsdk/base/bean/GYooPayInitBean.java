/*
 * Builds a payment-init request by copying role and server values from the static EyuPayModel
 * fields into user, and the item id into data.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.entities.EyuPayModel;

public class GYooPayInitBean extends BaseDataRequest {
    @Override
    public GYooPayInitBean create(Context context) {
        super.create(context);

        this.user.user_id = EyuPayModel.uid;
        this.user.role_id = EyuPayModel.roleId;
        this.user.role_level = EyuPayModel.roleLevel;
        this.user.role_name = EyuPayModel.roleName;
        // A null or empty serverId is sent as "0". For example, "" gives server_id "0", while "12"
        // passes through unchanged.
        if (TextUtils.isEmpty(EyuPayModel.serverId)){
            this.user.server_id = "0";
        }else {
            this.user.server_id = EyuPayModel.serverId;
        }
        this.user.server_name = EyuPayModel.serverName;
        this.user.vip_level = EyuPayModel.vipLevel;
        // In this request the item id is keyed item_id.
        data.put("item_id", EyuPayModel.itemId);

        return this;
    }
}
