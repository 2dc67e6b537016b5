/*
 * Request body with device and package beans, a user section holding only the login name as
 * user_id, and a data map serialized under data.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;

import com.solmetor.eyu.solmetor.EyuTool;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class H5JumpConfigBean implements BeanFactory, BeanType {
    @SerializedName("data")
    public HashMap<Object, Object> config_params = new HashMap<>();

    @SerializedName("device")
    public DeviceBean device;
    @SerializedName("package")
    public PackageBean packageBean;
    @SerializedName("user")
    public UserIdBean user;

    /**
     * Returns a new instance, so entries already in this object's config_params are not carried
     * over. The returned map starts empty.
     */
    @Override
    public H5JumpConfigBean create(Context context) {
        H5JumpConfigBean jumpInfoBody = new H5JumpConfigBean();
        jumpInfoBody.device = new DeviceBean().create(context);
        jumpInfoBody.packageBean = new PackageBean().create(context);
        jumpInfoBody.user = new UserIdBean();
        jumpInfoBody.user.user_id = EyuTool.getUserLoginName();
        return jumpInfoBody;
    }
}
