/*
 * Sends events and the user id to Facebook App Events. init creates the AppEventsLogger only when
 * the string resource eyu_ad_facebook equals "1"; until then report and sdkReport do nothing.
 * setUserId uses the static API and works without the logger. Each call catches exceptions and
 * NoClassDefFoundError, so a missing SDK is only logged.
 */
package com.solmetor.eyu.solmetor.sdk.plugin.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.IEyuReport;
import com.facebook.appevents.AppEventsLogger;

import java.util.Iterator;
import java.util.Map;

public class FacebookReport implements IEyuReport {

    public String TAG = "FacebookReport";

    public static volatile FacebookReport ptImp;


    public static FacebookReport getInstance() {
        if (ptImp == null) {
            synchronized (FacebookReport.class) {
                if (ptImp == null) {
                    ptImp = new FacebookReport();
                }
            }
        }
        return ptImp;
    }

    /**
     * Null until init succeeds with the flag on; it is the switch that enables event logging.
     */
    public AppEventsLogger logger;

    /**
     * Empty, so calling this through EyuReportManager creates no logger.
     */
    @Override
    public void applicationInit(Context context) {

    }

    @Override
    public void init(Context context) {
        try {
            // Any value but "1" leaves logger null and reporting disabled.
            String enabledFlag = context.getString(ResourceUtil.getStringId(context, "eyu_ad_facebook"));
            if ("1".equals(enabledFlag)) {
                logger = AppEventsLogger.newLogger(context);
                ClientLog.showLogD(TAG, "init");
            }
        } catch (Exception exception) {
            ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_init失败" + exception.getMessage());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_init失败" + noClassDefFoundError.getMessage());
        }
    }

    @Override
    public void report(Context context, String event, Map values) {
        if (logger != null) {
            try {
                Bundle params = new Bundle();
                if (values != null) {
                    // Each value becomes its string form, e.g. {"level": 3, "tag": null} gives
                    // "level"="3" and "tag"="null"; a key that is not a String throws
                    // ClassCastException, which is caught and logged, and the event is never sent.
                    Iterator iterator = values.keySet().iterator();
                    Object key;

                    while (iterator.hasNext()) {
                        key = iterator.next();
                        params.putString((String) key, String.valueOf(values.get(key)));
                    }
                }
                // A null values map still logs the event, with an empty bundle.
                logger.logEvent(event, params);
                ClientLog.showLogD(TAG, "✅==== " + "FacebookReport" + " report " + event);
            } catch (Exception exception) {
                ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_report失败" + exception.getMessage());
            } catch (NoClassDefFoundError noClassDefFoundError) {
                ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_report失败" + noClassDefFoundError.getMessage());
            }
        }
    }

    /**
     * Unlike report, this logs a numeric value with the event and takes an already built Bundle.
     */
    public void sdkReport(String event, double event_value, Bundle params) {
        if (logger != null) {
            try {
                logger.logEvent(event, event_value, params);
                ClientLog.showLogD(TAG, "✅==== " + "FacebookReport" + " report " + event);
            } catch (Exception exception) {
                ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_report失败" + exception.getMessage());
            } catch (NoClassDefFoundError noClassDefFoundError) {
                ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_report失败" + noClassDefFoundError.getMessage());
            }
        }

    }

    @Override
    public void setUserId(String userId) {
        try {
            // Static call, so it applies even when init never created a logger.
            AppEventsLogger.setUserID(userId);
        } catch (Exception exception) {
            ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_setUserId失败" + exception.getMessage());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            ClientLog.showLogE(TAG, "❌====" + "FACEBOOKREPORT_setUserId失败" + noClassDefFoundError.getMessage());
        }
    }


    /**
     * Empty; EyuReportManager.onResume forwards here, so resuming does nothing for Facebook.
     */
    public void onResume(Activity activity) {

    }
}
