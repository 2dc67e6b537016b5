package com.solmetor.eyu.solmetor.callbacks;

/**
 * Result of the FAQ screen's storage permission request.
 */
public interface EyuFaqCallback {
    void EyuApiFaqSuccessCallBack(boolean t);
    void EyuApiFaqFailCallBack(boolean t);
}
