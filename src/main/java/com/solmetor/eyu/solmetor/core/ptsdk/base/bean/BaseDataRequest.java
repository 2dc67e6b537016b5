/*
 * Adds a free-form data map to the device, package and user request body. Subclasses call create
 * first and then put their own entries into the map.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付，角色信息请求bean
 */
public class BaseDataRequest extends GYooBaseUserRequest {
    @SerializedName("data")
    public Map<Object, Object> data = new HashMap<>();

    /**
     * Overrides only to return BaseDataRequest for chaining. The data map is still empty when this
     * returns.
     */
    @Override
    public BaseDataRequest create(Context context) {
        super.create(context);
        return this;
    }
}
