/*
 * Holds the SDK's shared static state: identifiers, device details, extension fields, the pay item
 * and event bookkeeping. It also builds the common request header from that state.
 * getPublickHeader refreshes most of these statics from device and preference lookups on every
 * call and copies them into a new map. Callers therefore set gameId, and optionally platform,
 * ext1-3, cid, scid and subId, before calling it. setGAIDtoSP queues work through
 * EyuSdkManager.sendSingle. That work makes sure a stored UUID exists, and every branch then calls
 * NetworkApi.networkWithInit with the caller's callback.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooPayItemBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooLog;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyugame.solmetor.R;

import java.util.HashMap;
import java.util.HashSet;

public class EyuHeader {

    /**
     * Must be non-null and non-empty before getPublickHeader runs. EyuTool.getUUID also picks its
     * identifier strategy by whether this equals "1" or "3".
     */
    public static volatile String gameId = null;

    public static String timeStamp = null;
    public static String device = null;
    public static String imei = null;
    public static String platform = null;


    /**
     * Starts as "" rather than null. EyuTool.getEyuOaid reads it and turns placeholder values into
     * "".
     */
    public static volatile String oaid = "";

    public static String mac = null;
    public static String language = null;
    public static String country = null;
    public static String packageVersion = null;
    public static String netType = null;
    public static String osVersion = null;
    public static String sdkVersion = null;
    public static String phoneModel = null;
    public static String ext1 = null;
    public static String ext2 = null;
    public static String ext3 = null;
    public static String subId = null;
    public static String scid = null;
    public static String cid = null;
    public static String KorderID = null;
    public static String strAFtag = null;

    public static GYooPayItemBean payItemBean;

    /**
     * volatile only makes a newly assigned collection visible across threads. It does not make
     * adds or puts on the collection itself atomic.
     */
    public static volatile HashSet<String> reportEventSet;
    public static volatile ArrayMap<String, String> eventFacebookMap;
    public static volatile ArrayMap<String, String> eventXDayLoginMap;

    public static volatile boolean isInitSdk = false;


    public static volatile boolean isCenterActivityshow = false;



    public static HashMap<String, String> getPublickHeader(Activity activity) {

        HashMap<String, String> head = new HashMap<>();
        // The default is written back into the static, so it stays set for later calls too.
        if (platform == null)
            platform = "gogogame";

        // The process ends here, before any header is built. The null check comes first so that
        // equals("") is never called on null.
        if (gameId == null || gameId.equals("")) {
            ClientLog.showLogE("gameId不可为空,已经手动断掉进程");
            System.exit(0);
        }

        head.put("platform", platform);
        head.put("gameId", gameId);
        // imei and uuid both come from getUUID. The first call caches its result in preferences
        // (or returns the guest UUID), so both calls normally give the same value.
        imei = EyuTool.getUUID(activity);
        ClientLog.showLogI("getUUID "+ imei);
        head.put("imei", imei);

        String uuid = EyuTool.getUUID(activity);
        head.put("uuid",uuid);
        language = EyuTool.getSystemLanguage();
        country = EyuTool.getCountry(activity);
        head.put("country", country);


        head.put("langugae", language);
        head.put("appsFlyDevId", EyuTool.getAppsFlysDeviceId(activity));
        mac = DeviceUtils.getMacAddress();
        head.put("mac", mac);


        // Read raw from preferences, unlike EyuTool.getEyuGpid. A stored placeholder value is
        // therefore sent as it is.
        String gpId = SPUtils.getInstance().getString(ApiConfig.sharedPrefsRealGpidKey);
        head.put("gpId", gpId);

        netType = NetworkUtils.getNetworkType().toString();
        head.put("netType", netType);
        osVersion = DeviceUtils.getSDKVersionName();
        head.put("osVersion", osVersion);

        sdkVersion = activity.getString(R.string.sdk_version);
        head.put("sdkVersion", sdkVersion);

        packageVersion = AppUtils.getAppVersionName();
        head.put("packageVersion", packageVersion);
        phoneModel = DeviceUtils.getModel();
        head.put("phoneModel", phoneModel);
        // Milliseconds since the epoch as a decimal string, refreshed on every call.
        timeStamp = "" + EyuTool.getTimeStame();
        head.put("timeStamp", timeStamp);
        device = "2";
        head.put("device", device);
        // ext1-3 are made "" and written back into the statics, so later readers see "" instead of
        // null.
        ext1 = ext1 == null ? "" : ext1;
        head.put("ext1", ext1);
        ext2 = ext2 == null ? "" : ext2;
        head.put("ext2", ext2);
        ext3 = ext3 == null ? "" : ext3;
        head.put("ext3", ext3);

        // Here only the header gets "". The cid, scid and subId statics stay null.
        head.put("cid", cid == null ? "" : cid);
        head.put("scid", scid == null ? "" : scid);
        head.put("subId", subId == null ? "" : subId);

        return head;
    }

    /**
     * Each branch ends in NetworkApi.networkWithInit, so the callback is reached whether or not an
     * identifier could be produced.
     */
    public static void setGAIDtoSP(final Activity activity, final EyuApiCallback callback) {


        EyuSdkManager.getInstance().sendSingle(new Runnable() {
            @Override
            public void run() {
                // If a UUID is already stored, init starts at once. Otherwise getUUID first
                // derives and stores one. If that throws, the error is logged and init still runs.
                if (!SPUtils.getInstance().getString(ApiConfig.sharedPrefsUuidKey).equals("")) {
                    GYooLog.i(ApiConfig.logTag, "setGAIDtoSP networkWithInit " + System.currentTimeMillis());
                    NetworkApi.networkWithInit(activity, callback, true);
                } else {
                    GYooLog.i(ApiConfig.logTag, "setGAIDtoSP startRunnable " + System.currentTimeMillis());
                    try {
                        EyuTool.getUUID(activity);
                        NetworkApi.networkWithInit(activity, callback, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(ApiConfig.logTag, "google base service connect error!" + e.toString());
                        NetworkApi.networkWithInit(activity, callback, true);
                    }


                }
            }
        });

    }

}
