/*
 * Extends the base body with a user section.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class GYooBaseUserRequest extends GYooBaseRequestBean {
    @SerializedName("user")
    public UserBean user;

    @Override
    public GYooBaseUserRequest create(Context context) {
        // Fills device and package first. user starts empty, so its fields stay null until a
        // subclass sets them.
        super.create(context);
        user = new UserBean();
        return this;
    }
}
