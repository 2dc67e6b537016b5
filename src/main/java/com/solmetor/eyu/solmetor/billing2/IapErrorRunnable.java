/*
 * Posts a failed product-details query to the game on the UI thread as a CODE_11025 error JSON,
 * adding the IAP status code and the exception message to the localized text.
 */
package com.solmetor.eyu.solmetor.billing2;

import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.huawei.hms.iap.IapApiException;

public class IapErrorRunnable implements Runnable {
    public final IapFailureListener listener;
    public final IapApiException error;
    public final int statusCode;

    public IapErrorRunnable(IapFailureListener listener, int statusCode, IapApiException error) {
        this.listener = listener;
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public void run() {
        // With status 5 and message "x", the detail reads "<text> error:  onSkuDetailsResponse 5
        // x"; if the callback is null, nothing is reported.
        if (listener.callback != null) {
            listener.callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(listener.activity, ErrorConst.CODE_11025) + " error: " + " onSkuDetailsResponse " + statusCode + " " + error.getMessage(), ""));
        }
    }
}
