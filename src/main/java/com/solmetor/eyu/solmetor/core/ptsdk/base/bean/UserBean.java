/*
 * User and role details for request bodies. All fields, including the levels, are strings and stay
 * null until a request's create sets them.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import com.google.gson.annotations.SerializedName;

public class UserBean implements BeanType {

    @SerializedName("user_id")
    public String user_id;
    @SerializedName("role_id")
    public String role_id;
    @SerializedName("role_level")
    public String role_level;
    @SerializedName("role_name")
    public String role_name;
    @SerializedName("server_id")
    public String server_id;
    @SerializedName("server_name")
    public String server_name;
    @SerializedName("vip_level")
    public String vip_level;
}
