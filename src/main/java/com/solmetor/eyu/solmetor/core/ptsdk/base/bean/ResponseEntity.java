/*
 * Server response with an integer result, a message and a data object.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ResponseEntity {
    @SerializedName("result")
    public int result;
    @SerializedName("msg")
    public String msg = "";
    @SerializedName("data")
    public JSONObject data = new JSONObject();

    /**
     * Only result 1 counts as success. 0, or any other value, means failure, and so does a missing
     * result, which leaves the default 0.
     */
    public boolean isSuccess() {
        return this.result == 1;
    }
}
