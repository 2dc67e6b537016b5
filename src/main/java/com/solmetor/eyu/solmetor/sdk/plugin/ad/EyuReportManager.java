/*
 * Fans analytics calls out to the AppsFlyer, Facebook and Firebase reporters through one lazily
 * created singleton. report and setUserId reach all three, and applicationInit reaches all three,
 * though only AppsFlyer's does any work there. init reaches only Firebase, and onResume only
 * Facebook. Call applicationInit and init before reporting, because the Firebase reporter skips
 * events until its init has run.
 */
package com.solmetor.eyu.solmetor.sdk.plugin.ad;

import android.app.Activity;
import android.content.Context;

import com.solmetor.eyu.solmetor.sdk.plugin.ad.appsfly.AppsFlyerReport;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.facebook.FacebookReport;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.firebase.FirebaseReport;

import java.util.Map;

public class EyuReportManager implements IEyuReport {


    public static volatile EyuReportManager ptImp;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static EyuReportManager getInstance() {
        if (ptImp == null) {
            synchronized (EyuReportManager.class) {
                if (ptImp == null) {
                    ptImp = new EyuReportManager();
                }
            }
        }
        return ptImp;
    }

    @Override
    public void applicationInit(Context context) {
        AppsFlyerReport.getInstance().applicationInit(context);
        FacebookReport.getInstance().applicationInit(context);
        FirebaseReport.getInstance().applicationInit(context);
    }

    @Override
    public void init(Context context) {
        // This forwards only to Firebase, so this class never calls FacebookReport.init, and
        // Facebook's report does nothing while its logger is null.
        FirebaseReport.getInstance().init(context);
    }

    @Override
    public void report(Context context, String event, Map values) {
        AppsFlyerReport.getInstance().report(context, event, values);
        FacebookReport.getInstance().report(context, event, values);
        FirebaseReport.getInstance().report(context, event, values);
    }

    @Override
    public void setUserId(String userId) {
        AppsFlyerReport.getInstance().setUserId(userId);
        FacebookReport.getInstance().setUserId(userId);
        FirebaseReport.getInstance().setUserId(userId);
    }

    public void onResume(Activity activity) {
        FacebookReport.getInstance().onResume(activity);
    }
}
