/*
 * Holds login credentials. Every field defaults to an empty string, so unset fields are sent as ""
 * rather than null.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import com.google.gson.annotations.SerializedName;

public class LoginParmasBean implements BeanType {

    @SerializedName("user_id")
    public String user_id = "";
    @SerializedName("token")
    public String token = "";
    @SerializedName("login_id")
    public String login_id = "";
    @SerializedName("secret")
    public String secret = "";
}
