/*
 * Sends events and the user id to Firebase Analytics. init obtains the FirebaseAnalytics instance
 * only when the string resource eyu_ad_firebase equals "1"; report and setUserId check that field
 * and do nothing while it is null, so init must run first. Errors, including NoClassDefFoundError
 * from a missing SDK, are printed rather than thrown.
 */
package com.solmetor.eyu.solmetor.sdk.plugin.ad.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.IEyuReport;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Map;

public class FirebaseReport implements IEyuReport {

    public static volatile FirebaseReport ptImp;

    public static FirebaseReport getInstance() {
        if (ptImp == null) {
            synchronized (FirebaseReport.class) {
                if (ptImp == null) {
                    ptImp = new FirebaseReport();
                }
            }
        }
        return ptImp;
    }

    /**
     * Null until an enabled init; doubles as the on/off switch for this reporter.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Empty, so the process-level phase does no Firebase setup; EyuReportManager.init does it
     * instead.
     */
    @Override
    public void applicationInit(Context context) {

    }

    @Override
    public void init(Context context) {
        try {
            String enabledFlag = context.getString(ResourceUtil.getStringId(context, "eyu_ad_firebase"));
            if ("1".equals(enabledFlag)) {
                Log.i(ApiConfig.logTag, "SOLMETOR" + "_FIREBASEREPORT_INIT");
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(ApiConfig.logTag, exception.getMessage());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            noClassDefFoundError.printStackTrace();
        }
    }

    @Override
    public void report(Context context, String event, Map params) {
        try {
            if (mFirebaseAnalytics != null) {
                Bundle parameters = new Bundle();
                if (params != null) {
                    // Values are flattened to strings as in FacebookReport: {"score": 12.5}
                    // becomes "score"="12.5", so Firebase gets no numeric parameters from this
                    // path; a non-String key aborts the whole event.
                    Iterator iterator = params.keySet().iterator();
                    Object key;

                    while (iterator.hasNext()) {
                        key = iterator.next();
                        parameters.putString((String) key, String.valueOf(params.get(key)));
                    }
                }
                mFirebaseAnalytics.logEvent(event, parameters);
                Log.i(ApiConfig.logTag, "✅==== " + "FirebaseReport" + " report " + event);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(ApiConfig.logTag, exception.getMessage());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            noClassDefFoundError.printStackTrace();
        }
    }

    @Override
    public void setUserId(String userId) {
        try {
            if (mFirebaseAnalytics != null) {
                // Calls made before init are dropped, not queued.
                mFirebaseAnalytics.setUserId(userId);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(ApiConfig.logTag, exception.getMessage());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            noClassDefFoundError.printStackTrace();
        }
    }

}
