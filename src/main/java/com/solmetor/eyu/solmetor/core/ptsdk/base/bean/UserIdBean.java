/*
 * User section carrying only user_id, used by the H5 jump config request.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import com.google.gson.annotations.SerializedName;

public class UserIdBean implements BeanType {
    @SerializedName("user_id")
    public String user_id;
}
