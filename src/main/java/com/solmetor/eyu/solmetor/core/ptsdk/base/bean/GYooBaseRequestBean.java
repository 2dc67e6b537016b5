/*
 * Base request body holding device and package beans. create fills this instance in place and
 * returns it, so subclasses can call super.create and then add their own fields.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class GYooBaseRequestBean implements BeanFactory, BeanType {

    @SerializedName("device")
    public DeviceBean device;
    @SerializedName("package")
    public PackageBean packageBean;

    @Override
    public GYooBaseRequestBean create(Context context) {
        // Each call rebuilds both beans from the current device and app state.
        this.device = new DeviceBean().create(context);
        this.packageBean = new PackageBean().create(context);
        return this;
    }
}
