/*
 * Gathers device identity and environment values into a bean that request bodies embed under the
 * device key. create ignores the receiver's fields and returns a fresh instance, so callers must
 * use its return value. Identifiers come from the utilcode DeviceUtils and NetworkUtils, EyuTool,
 * EyuHeader and a stored preference.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

import android.content.Context;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.google.gson.annotations.SerializedName;

public class DeviceBean implements BeanFactory, BeanType {

    @SerializedName("auth_ad_id")
    public String auth_ad_id;

    @SerializedName("device_uuid")
    public String device_uuid;
    @SerializedName("imei")
    public String imei;
    @SerializedName("mac")
    public String mac;
    @SerializedName("os_version")
    public String os_version;
    @SerializedName("oaid")
    public String oaid;
    @SerializedName("model")
    public String model;
    @SerializedName("net")
    public String net;
    @SerializedName("os")
    public String os;
    @SerializedName("android_id")
    public String android_id;
    @SerializedName("idfa")
    public String idfa;
    @SerializedName("operator")
    public String operator;
    @SerializedName("root")
    public int root;
    @SerializedName("language")
    public String language;
    @SerializedName("advertising_id")
    public String advertising_id;
    @SerializedName("ua")
    public String ua;

    /**
     * A new DeviceBean() serves only as a handle for calling this method. The result is a separate
     * object filled from current device state.
     */
    @Override
    public DeviceBean create(Context context) {
        DeviceBean device = new DeviceBean();
        device.device_uuid = EyuTool.getUUID(context);
        // imei is always sent as an empty string. idfa and operator are never assigned here and
        // stay null.
        device.imei = "";
        device.mac = DeviceUtils.getMacAddress();
        device.os_version = DeviceUtils.getSDKVersionName();
        device.oaid = EyuHeader.oaid;
        device.model = DeviceUtils.getModel();
        device.net =  NetworkUtils.getNetworkType().toString();
        // os is a fixed code for every device built here.
        device.os = "2";
        device.android_id = DeviceUtils.getAndroidID();
        // Calls the package's own DeviceUtils by its full name, because the utilcode DeviceUtils
        // imported above has the same simple name.
        device.ua = com.solmetor.eyu.solmetor.core.ptsdk.base.util.DeviceUtils.getUserAgent(context);
        device.language = EyuTool.getSystemLanguage();
        // Reads a value that other code stored under ApiConfig.sharedPrefsRealGpidKey in the
        // default SPUtils instance.
        device.advertising_id = SPUtils.getInstance().getString(ApiConfig.sharedPrefsRealGpidKey);
        device.auth_ad_id = EyuTool.getAppsFlysDeviceId(context);
        // root becomes 1 on a rooted device and 0 otherwise, so the field is sent as a number.
        device.root = DeviceUtils.isDeviceRooted()?1:0;
        return device;
    }
}
