/*
 * Builds a payment-order request that carries the same user fields as the init bean. Order details
 * go into the data map, including the pay code given to the constructor. Values are read from
 * static EyuPayModel fields and EyuHeader.payItemBean at call time, so those must be set before
 * create runs.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;

public class GYooPayOrderBean extends BaseDataRequest {
    /**
     * Stored at construction and written to data as pay_code in create.
     */
    public String mPayCode;

    public GYooPayOrderBean(String payCode) {
        this.mPayCode = payCode;
    }

    @Override
    public GYooPayOrderBean create(Context context) {
        super.create(context);
        this.user.user_id = EyuPayModel.uid;
        this.user.role_id = EyuPayModel.roleId;
        this.user.role_level = EyuPayModel.roleLevel;
        this.user.role_name = EyuPayModel.roleName;
        // Uses the same server id rule as the init bean: an empty value becomes "0".
        if (TextUtils.isEmpty(EyuPayModel.serverId)) {
            this.user.server_id = "0";
        } else {
            this.user.server_id = EyuPayModel.serverId;
        }
        this.user.server_name = EyuPayModel.serverName;
        this.user.vip_level = EyuPayModel.vipLevel;
        // Unlike the init bean, EyuPayModel.itemId is keyed product_id here. item_id comes from
        // the parsed item bean instead, and is left out when that bean is null.
        data.put("product_id", EyuPayModel.itemId);

        if (EyuHeader.payItemBean != null) {
            data.put("item_id", EyuHeader.payItemBean.item_id);
        }

        // cp_order_id and pay_code are put on every call, even when null. The three optional keys
        // below are added only when non-empty.
        data.put("cp_order_id", EyuPayModel.cpOrderId);
        data.put("pay_code", mPayCode);
        if (!TextUtils.isEmpty(EyuPayModel.itemName)) {
            data.put("item_name", EyuPayModel.itemName);
        }
        if (!TextUtils.isEmpty(EyuPayModel.notifyUrl)) {
            data.put("notify_url", EyuPayModel.notifyUrl);
        }
        if (!TextUtils.isEmpty(EyuPayModel.ext)) {
            data.put("cp_ext", EyuPayModel.ext);
        }
        return this;
    }

}
