/*
 * Catches failures of the product-details task started by getProductDetails and passes them to the
 * game on the activity's UI thread. IAP API exceptions go to IapErrorRunnable with their status
 * code; any other exception goes to ExceptionFailRunnable.
 */
package com.solmetor.eyu.solmetor.billing2;

import android.app.Activity;

import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.iap.IapApiException;

public class IapFailureListener implements OnFailureListener {
    /**
     * Both runnables read activity and callback from here: the activity for the localized text and
     * the callback for the report.
     */
    public final Activity activity;
    public final EyuApiCallback callback;

    public IapFailureListener(HuaweiIapHelper helper, Activity activity, EyuApiCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception exception) {
        if (exception instanceof IapApiException) {
            IapApiException error = (IapApiException) exception;
            final int statusCode = error.getStatusCode();
            // runOnUiThread makes the game's callback run on the UI thread, whatever thread the
            // task failure arrived on.
            activity.runOnUiThread(new IapErrorRunnable(this, statusCode, error));
        } else {
            activity.runOnUiThread(new ExceptionFailRunnable(this, exception));
        }
    }

}
