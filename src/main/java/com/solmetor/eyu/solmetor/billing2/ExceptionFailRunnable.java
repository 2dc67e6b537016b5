/*
 * Posts a failed product-details query to the game on the UI thread as a CODE_11025 error JSON
 * whose text ends with the exception's toString().
 */
package com.solmetor.eyu.solmetor.billing2;

import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;

public class ExceptionFailRunnable implements Runnable {
    public final IapFailureListener listener;
    public final Exception exception;

    public ExceptionFailRunnable(IapFailureListener listener, Exception exception) {
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public void run() {
        // The listener's callback may be null; then the failure is dropped and the game hears
        // nothing.
        if (listener.callback != null) {
            listener.callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(listener.activity, ErrorConst.CODE_11025) + " error: " + " onSkuDetailsResponse " + exception.toString(), ""));
        }
    }
}
