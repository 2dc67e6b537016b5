/*
 * Starts the AppsFlyer SDK and forwards events and the user id to it. init restores the cached
 * first-launch conversion data from shared preferences into EyuHeader.strAFtag. It then registers
 * a conversion listener that fills that cache once, and that reports a failure event to the
 * backend when conversion data cannot be fetched. report and setUserId catch both exceptions and
 * NoClassDefFoundError, so a build without the AppsFlyer classes logs instead of crashing.
 */
package com.solmetor.eyu.solmetor.sdk.plugin.ad.appsfly;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.IEyuReport;

import java.util.Map;

public class AppsFlyerReport implements IEyuReport {

    public String TAG = "AppsFlyerReport";

    public static volatile AppsFlyerReport ptImp;

    /**
     * Same double-checked lazy singleton as the other reporters.
     */
    public static AppsFlyerReport getInstance() {
        if (ptImp == null) {
            synchronized (AppsFlyerReport.class) {
                if (ptImp == null) {
                    ptImp = new AppsFlyerReport();
                }
            }
        }
        return ptImp;
    }

    @Override
    public void applicationInit(Context context) {
        // Both setup phases run the same code, and EyuReportManager calls only this one for
        // AppsFlyer, so init's body runs at application start.
        init(context);
    }

    @Override
    public void init(final Context context) {
        Log.i(TAG, "APPSFLYER" + "_INIT");

        // Load the value saved on an earlier launch first, so the empty check in the listener sees
        // it and the stored data is never overwritten.
        EyuHeader.strAFtag = SPUtils.getInstance().getString(ApiConfig.sharedPrefsAfTagKey);
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                if (map != null) {
                    Log.i(TAG, "AF-ON onConversionDataSuccess " + map.toString());
                    Object isFirstLaunch = map.get("is_first_launch");
                    if (isFirstLaunch != null) {
                        // Comparing the string form accepts both a Boolean true and the text
                        // "true"; conversion data from later launches is only logged.
                        if ("true".equals(map.get("is_first_launch").toString())) {
                            Log.i(TAG, "onConversionDataSuccess " + map.toString());
                            // Cache the first-launch conversion data once
                            if (TextUtils.isEmpty(EyuHeader.strAFtag)) {
                                // The whole conversion map is serialized to JSON, e.g.
                                // {is_first_launch=true, k=v} becomes a JSON object with those two
                                // keys, kept in memory and persisted.
                                EyuHeader.strAFtag = GsonUtils.toJson(map);
                                SPUtils.getInstance().put(ApiConfig.sharedPrefsAfTagKey, EyuHeader.strAFtag);
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "onConversionDataSuccess map null");
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.i(TAG, "onConversionDataFail " + errorMessage);
                // The failure is sent to the backend as an EYU_AF_INIT_FAILED event carrying an
                // error JSON with code CODE_11060; the AppsFlyer UID is only logged, and any
                // exception while building or sending the event is just printed.
                try {
                    String afuid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    Log.i(TAG, "appflyer:" + afuid);
                    NetworkApi.networkWithEventError(context, EyuReportEventName.EYU_AF_INIT_FAILED,
                            ErrorUtil.getErrorJson(ErrorConst.CODE_11060,
                            "appflyer init failed:" + errorMessage, "appflyer init failed").getMessage(), "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if (map != null) {
                    Log.i(TAG, "AF-onApp Open");
                    if (map.containsKey("is_first_launch")) {
                        Log.i(TAG, "is_first_launch" + map.toString());
                    }
                    Log.i(TAG, map.toString());
                } else {
                    Log.i(TAG, "onAppOpenAttribution map null");
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.i(TAG, "onAttributionFailure" + errorMessage);
            }
        };
        // The application context is passed, so no Activity reference is handed to the SDK; init
        // must come before start.
        AppsFlyerLib.getInstance().init(ApiConfig.appsFlyerDevKey, conversionListener, context.getApplicationContext());
        AppsFlyerLib.getInstance().start(context.getApplicationContext());
    }

    @Override
    public void report(Context context, String event, Map values) {
        try {
            // The map goes to AppsFlyer unchanged; a failure is only logged, so EyuReportManager
            // still passes the event on to the next reporters.
            AppsFlyerLib.getInstance().logEvent(context, event, values);
            ClientLog.showLogD(TAG, "✅==== " + "AppsFlyerReport" + " report " + event);
        } catch (Exception e) {
            ClientLog.showLogE(TAG, "❌====" + "AppsFlyerReport_report失败" + e.getMessage());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            ClientLog.showLogD(TAG, "❌====" + "AppsFlyerReport_report失败" + noClassDefFoundError.getMessage());
        }
    }

    @Override
    public void setUserId(String userId) {
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        } catch (Exception e) {
            ClientLog.showLogE(TAG, "❌====" + "AppsFlyerReport_setUserId失败" + e.getMessage());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            ClientLog.showLogE(TAG, "❌====" + "AppsFlyerReport_setUserId失败" + noClassDefFoundError.getMessage());
        }
    }

}
