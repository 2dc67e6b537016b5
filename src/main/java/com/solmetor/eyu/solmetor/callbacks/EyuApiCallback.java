package com.solmetor.eyu.solmetor.callbacks;

import org.json.JSONObject;

/**
 * Result of an SDK call: the answer's JSON on success, an Error whose message is the error JSON
 * on failure.
 */
public interface EyuApiCallback {
    void EyuApiSuccessCallBack(JSONObject jsonObject);
    void EyuApiFailCallBack(Error error);
}
