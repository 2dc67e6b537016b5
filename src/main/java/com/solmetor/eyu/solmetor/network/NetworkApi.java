/*
 * Sends the SDK's HTTP requests to its backend through MyOkHttp and hands each answer back through
 * an EyuApiCallback. Many methods put fields into a request bean's data and user parts, let
 * RequestEncryptor.encryptMap turn the bean into form params, and post to a URL taken from
 * ApiConfig. The others start from EyuHeader.getPublickHeader, add fields, sign the map with
 * EyuTool.sign and post under ApiConfig.mpassportUrl, a base that a successful init can replace.
 * Answers usually count as success only when "result" is 1 or ApiResponseFactory reports success,
 * and transport failures usually reach the caller as CODE_11028. Calls are linked through static
 * state: currentActivity and retryCounter here, and EyuHeader fields such as KorderID and
 * payItemBean, so pay init must run before pay order, create order before its step reports, and
 * init before update. updateUserInfo picks login, bind or unbind from ApiConfig.signInAction.
 */
package com.solmetor.eyu.solmetor.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.android.billingclient.api.SkuDetails;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;
import com.solmetor.eyu.solmetor.crypto.RequestEncryptor;
import com.solmetor.eyu.solmetor.billing.PurchaseManager;
import com.solmetor.eyu.solmetor.billing2.HuaweiIapHelper;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.channel2.MarketChannelManager;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.BaseDataRequest;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooBaseRequestBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooPayInitBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooPayItemBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooPayOrderBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.H5JumpConfigBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.LoginParmasBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.ResponseEntity;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.http.ApiResponseFactory;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooGsonUtil;
import com.solmetor.eyu.solmetor.core.base.util.ParserJsonUtils;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PriceUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.UserManager;
import com.solmetor.eyu.solmetor.dialog.TipsDialog;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;
import com.solmetor.eyu.solmetor.huawei.HuaweiSdkChannel;
import com.solmetor.eyu.solmetor.util.JumpOutLauncher;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.response.OrderInfoResponse;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.facebook.FacebookReport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网请求
 */

public class NetworkApi {

    /**
     * Set by most methods that take an Activity, so it holds the last one passed in.
     * networkWithSDKLogReport reads it for the device id and the public header, so one of those
     * methods must have run first.
     */
    public static Activity currentActivity;

    // 初始化断网重连剩余次数
    public static final int[] retryCounter = {3};


    /**
     * 获取h5跳转参数配置
     */
    public static void networkActivityConfig(final Activity activity, HashMap config, final EyuApiCallback callback) {

        // A new MyOkHttp with its default client is created per call here, unlike networkWithInit,
        // which builds its own client with timeouts.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();

        // The bean is built from the activity, and the user id is then set to the current login
        // name before config_params is attached.
        H5JumpConfigBean configBean = new H5JumpConfigBean().create(activity);
        try {
            configBean.user.user_id = EyuTool.getUserLoginName();

            // A null config is replaced by an empty map so host and language can still be added. A
            // non-null map passed by the caller is changed in place and keeps these keys
            // afterwards.
            if(config == null){
                config = new HashMap<String, String>();
            }
            // The host always comes from ApiConfig.HD_API_URL() and overwrites any host the caller
            // supplied.
            config.put("host", ApiConfig.HD_API_URL());
            // The language is resolved in three cases. A missing key, a null value or a blank
            // value all fall back to the system language. Any other value is cast to String and
            // mapped through PropInitUtil.getGameLanguage, so a value such as " en " is passed on
            // untrimmed.
            if(!config.containsKey("language")){
                config.put("language", EyuTool.getSystemLanguage());
            } else {
                Object language = config.get("language");
                if(language == null || TextUtils.isEmpty(((String) language).trim())){
                    config.put("language", EyuTool.getSystemLanguage());
                } else {
                    String gameLanguage = PropInitUtil.getGameLanguage(activity, (String) language);
                    config.put("language", gameLanguage);
                }
            }

            // config_params carries the whole map, including the host and language set above, into
            // the JSON that is encrypted below.
            configBean.config_params = config;

            // The same timeStamp string is sent as ts and passed to encryptTS for the d field, so
            // both come from a single clock read.
            params.put("ts", timeStamp);
            // If any step in this try throws, the exception is ignored and the request is still
            // posted with whatever params were set up to that point.
            params.put("d", RequestEncryptor.encryptTS(GYooGsonUtil.toJson(configBean), timeStamp));
        } catch (Exception e){

        }

        ClientLog.showLogHttp(ApiConfig.ACTIVITY_CONFIG_URL(),GYooGsonUtil.toJson(configBean));
        mMyOkHttp.post()
                .url(ApiConfig.ACTIVITY_CONFIG_URL())
                .params(params)
                .tag("api/sdk/activity/config")
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // The transport failure becomes a JSON object with result CODE_11028, a
                        // fixed message and the HTTP error text, and that JSON string is the Error
                        // message the caller receives.
                        JSONObject errorJson = new JSONObject();

                        try {
                            errorJson.put("result", ErrorConst.CODE_11028);
                            errorJson.put("msg", "网络连接错误");
                            errorJson.put("error", error_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Error e = new Error(errorJson.toString());
                        callback.EyuApiFailCallBack(e);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkH5JumpConfig" + response.toString());
                        // result starts at 0, so a missing or unreadable "result" field is treated
                        // as a failure below.
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // Only result == 1 counts as success, and the caller then receives the
                        // whole response rather than just its data. Any other value passes the
                        // full response text as the Error message.
                        if (result == 1) {
                            callback.EyuApiSuccessCallBack(response);
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }


    /**
     * Posts a purchase token for server-side checking. The callback may be null. On any HTTP
     * success it receives the raw response whatever its result field says, so the caller has to
     * read "result" itself.
     */
    public static void networkCheckChannelOrder(final String purchaseToken, final String product_id, String user_id, final EyuApiCallback apiCallback){
        MyOkHttp myOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(Utils.getApp());

        // The purchase token is sent as receipts, and product_id as item_id.
        request.data.put("receipts", purchaseToken);
        request.data.put("item_id", product_id);
        // The user id comes from the caller and is not looked up from the stored login.
        request.user.user_id = user_id;
        // encryptMap runs after every data and user field is set, so all of them reach the
        // encrypted params.
        RequestEncryptor.encryptMap(params, request);
        myOkHttp.post()
                .url(ApiConfig.PAY_CHECK_GOOGLE_URL())
                .params(params)
                .tag("networkCheckChannelOrder")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkCheckChannelOrder " + response.toString());
                        if (apiCallback != null){
                            apiCallback.EyuApiSuccessCallBack(response);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI(" networkCheckChannelOrder " + error_msg.toString());
                        if (apiCallback != null){
                            apiCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, "网络连接错误", error_msg));
                        }
                    }
                });
    }


    /**
     * Reports a paid order and, on success, replays the Facebook purchase events that the server
     * returns. Failures are only logged, and no callback is involved.
     */
    public static void networkReportPay(String orderId){
        MyOkHttp myOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(Utils.getApp());

        request.data.put("order_id", orderId);
        RequestEncryptor.encryptMap(params, request);

        myOkHttp.post()
                .url(ApiConfig.PAY_LOG_REPEAT_URL())
                .params(params)
                .tag("networkReportPay")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkReportPay " + response.toString());
                        try {
                            ResponseEntity entity = ApiResponseFactory.handleResponse(response);
                            if (entity.isSuccess()){
                                // When data has no "fb" array, or it is null, nothing is sent to
                                // Facebook.
                                if (ParserJsonUtils.hasAndNotNull(entity.data, "fb")) {
                                    JSONArray jsonArray = entity.data.getJSONArray("fb");
                                    // Each array entry becomes one Facebook event. Two entries
                                    // produce two sdkReport calls, each with its own event_name
                                    // and fb_price.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject pay_item = jsonArray.getJSONObject(i);
                                        Bundle bundle = new Bundle();
                                        bundle.putDouble("fb_price", pay_item.getDouble("fb_price"));
                                        bundle.putString("fb_currency", pay_item.getString("fb_currency"));
                                        bundle.putString("fb_content", pay_item.getString("fb_content"));
                                        // The price goes both as the value argument and inside the
                                        // bundle under fb_price, next to the currency and content
                                        // strings.
                                        FacebookReport.getInstance().sdkReport(pay_item.getString("event_name"), pay_item.getDouble("fb_price"), bundle);
                                        Log.i(ApiConfig.logTag, "networkReportPay上报 " + pay_item.toString());
                                    }
                                }
                            }
                        } catch (Exception e){
                            // An entry without one of the expected keys throws here. The loop
                            // stops at that entry, and events already sent for earlier entries
                            // stay sent.
                            Log.e(ApiConfig.logTag, "" + e.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI(" networkReportPayError " + error_msg.toString());
                    }
                });
    }

    /**
     * EYU绑定API
     */
    public static void networkWithBinding(final Activity activity, final EyuApiCallback callback, final String login_type, final LoginParmasBean loginParmasBean) {
        // currentActivity is updated and the loading view shown. Both response handlers hide it
        // again before calling back.
        currentActivity=activity;
        EyuTool.showLoading(activity, ApiConfig.loadingText);
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        BaseDataRequest request = new BaseDataRequest().create(activity);
        // user_id is the stored Eyu user id from SPUtils. The bound account is sent as user_code,
        // taken from the bean's login_id.
        request.data.put("user_id", SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey));
        request.data.put("login_type", login_type);
        request.data.put("user_code", loginParmasBean.login_id);
        // secret is included only when it is non-empty. token is always put, even when it is null.
        if(!TextUtils.isEmpty(loginParmasBean.secret)){
            request.data.put("secret", loginParmasBean.secret);
        }
        request.data.put("token", loginParmasBean.token);
        // Every field is set before encryption, so the bean is complete when encryptMap reads it.
        RequestEncryptor.encryptMap(params, request);

        ClientLog.showLogHttp(ApiConfig.USER_BIND_URL(),GYooGsonUtil.toJson(request));

        mMyOkHttp.post()
                .url(ApiConfig.USER_BIND_URL())
                .params(params)
                .tag("SolmeTor_BIND")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        EyuTool.hideLoading(activity);
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        EyuTool.hideLoading(activity);
                        ClientLog.showLogI("networkWithBinding:" + response.toString());

                        ClientLog.showLogI("networkWithBinding" + response.toString());

                        try {
                            // The value returned by isSuccess is not used. Only what
                            // handleResponse does on its own has any effect, and any exception it
                            // throws is ignored, so the result check below still runs.
                            ApiResponseFactory.handleResponse(response).isSuccess();
                        } catch (Exception e){

                        }
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {


                            // On success the bind event is queued through EyuSdkManager.send with
                            // the login name and login_type, and reported against
                            // SolmeTorApi.gameActivity. The caller is notified right after queuing
                            // and does not wait for that report.
                            EyuSdkManager.getInstance().send(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("user_id", EyuTool.getUserLoginName());
                                    map.put("login_type", login_type);
                                    SolmeTorApi.reportToServer(SolmeTorApi.gameActivity, EyuReportEventName.EYU_BIND_ACCOUNT, map);
                                }
                            });

                            callback.EyuApiSuccessCallBack(response);
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }

    /**
     * 获取订单的API
     */
    @Deprecated
    public static void networkWithCreatOrder(final Activity activity, final EyuApiCallback callback) {
        // Creates an order through the signed-header API. On success the order id is stored in
        // EyuHeader.KorderID and a step 1 pay report is sent, and the callback is not called. The
        // callback hears back only on failure.
        currentActivity=activity;
        EyuTool.showLoading(activity, ApiConfig.loadingText);
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);
        // getPayModel is called before EyuPayModel's static fields are copied into the params.
        new EyuPayModel().getPayModel();
        params.put("cpOrderId", EyuPayModel.cpOrderId);
        params.put("roleId", EyuPayModel.roleId);
        params.put("payCode", EyuPayModel.payCode);
        params.put("itemId", EyuPayModel.itemId);
        params.put("serverId", EyuPayModel.serverId);
        params.put("uid", EyuPayModel.uid);
        // sign is computed over the params map as it stands, so it has to be the last entry added.
        // A field put after it would not be covered by the signature.
        params.put("sign", EyuTool.sign(params));
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "pay/pay/createOrder")
                .params(params)
                .tag("SolmeTor_CREATEORDER")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        EyuTool.hideLoading(activity);
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        EyuTool.hideLoading(activity);
                        ClientLog.showLogI("networkWithCreatOrder" + response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = response.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonObject.getString("product_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String orderId = null;
                            try {
                                orderId = jsonObject.getString("order_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String productType = null;
                            try {
                                productType = jsonObject.getString("product_type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //将orderid赋值
                            EyuHeader.KorderID = orderId;
                            // Subscription and in-app products both send a step 1 report with
                            // empty errorInfo and errorCode.
                            if (productType.equals("subscription")) {
                                HashMap<String, String> headMap = new HashMap<>();


                                headMap.put("step", "1");
                                headMap.put("errorInfo", "");
                                headMap.put("errorCode", "");
                                networkWithGooglePayReportToSDKServer(activity, headMap);
                            } else {
                                HashMap<String, String> headMap = new HashMap<>();


                                headMap.put("step", "1");
                                headMap.put("errorInfo", "");
                                headMap.put("errorCode", "");
                                networkWithGooglePayReportToSDKServer(activity, headMap);
                            }
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }


    /**
     * Uses the current login name as the user id and otherwise behaves like the four-argument
     * overload.
     */
    public static void networkWithEventError(final Context context, String error_id, String error_msg){
        networkWithEventError(context, error_id, error_msg, EyuTool.getUserLoginName());
    }

    public static void networkWithEventError(final Context context, String error_id, String error_msg, String user_id){
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(context);

        request.user.user_id = user_id;
        request.data.put("error_id", error_id);
        request.data.put("error_msg", error_msg);
        // is_push is a Long 0 rather than an int or a string.
        request.data.put("is_push", 0L);

        // error_msg is also parsed as a JSON object into error_data. If parsing throws, error_data
        // is left out and the text still goes in error_msg.
        try {
            Type entityType = new TypeToken<Map<String, Object>>() {
            }.getType();
            request.data.put("error_data", GsonUtils.fromJson(error_msg, entityType));
        }catch (Exception e) {

        }
        RequestEncryptor.encryptMap(params, request);

        mMyOkHttp.post()
                .url(ApiConfig.LOG_EVENT_ERROR_URL())
                .params(params)
                .tag("SolmeTor_EventReport")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI(" networkWithEventError " + error_msg.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI(" networkWithEventError " + response.toString());

                    }
                });
    }

    /**
     * Signed-header logout request. result == 1 calls success with the full response, and anything
     * else, transport failures included, calls the fail callback.
     */
    public static void networkWithExit(final Activity activity, final EyuApiCallback callback) {
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);
        params.put("sign", EyuTool.sign(params));
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "account/login/logOut/")
                .params(params)
                .tag("SolmeTor_EXIT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        JSONObject errorJson = new JSONObject();

                        try {
                            errorJson.put("result", ErrorConst.CODE_11028);
                            errorJson.put("msg", "网络连接错误");
                            errorJson.put("error", error_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Error e = new Error(errorJson.toString());
                        callback.EyuApiFailCallBack(e);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithExit" + response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            callback.EyuApiSuccessCallBack(response);
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }

    /**
     * 服务器给到的商品列表
     * <p>
     * 返回单品商品和订阅商品
     */
    @Deprecated
    public static void networkWithGetAllProductId(final Activity activity, final EyuApiCallback callback) {
        // Loads the product list from the signed-header API. The caller receives the raw response
        // when it holds at least one product, and error 21001 when the data array is empty.
        currentActivity=activity;
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);
        params.put("sign", EyuTool.sign(params));
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "pay/pay/getPayItem")
                .params(params)
                .tag("SolmeTor_EXIT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        JSONObject errorJson = new JSONObject();

                        try {
                            errorJson.put("result", ErrorConst.CODE_11028);
                            errorJson.put("msg", "网络连接错误");
                            errorJson.put("error", error_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Error e = new Error(errorJson.toString());
                        callback.EyuApiFailCallBack(e);
                        EyuTool.hideLoading(activity);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithGetAllProductId" + response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {


                            List<String> inAll = new ArrayList<>();
                            List<String> SubAll = new ArrayList<>();
                            List<Map<String, String>> allProList = new ArrayList<>();

                            JSONArray jsonArray = null;
                            try {
                                jsonArray = response.getJSONArray("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // An empty data array is not a success. It returns result 21001 with
                            // the "products1 is empty" error text.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject productJson = null;
                                    try {
                                        productJson = jsonArray.getJSONObject(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    String productId = null;
                                    String item_id = null;
                                    String type = null;
                                    try {
                                        productId = productJson.getString("product_id");
                                        item_id = productJson.getString("Item_id");
                                        type = productJson.getString("product_type");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Map<String, String> map = new HashMap<>();
                                    map.put(item_id, productId);

                                    allProList.add(map);
                                    if (type.equals("subscription")) {
                                        SubAll.add(productId);
                                    } else {
                                        inAll.add(productId);
                                    }
                                }
                                // The caller receives the untouched response, not the product
                                // lists built in the loop above.
                                callback.EyuApiSuccessCallBack(response);
                            } else {
                                JSONObject errorJson = new JSONObject();
                                try {
                                    errorJson.put("result", 21001);
                                    errorJson.put("msg", "商品为空");
                                    errorJson.put("error", "products1 is empty");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Error e = new Error(errorJson.toString());
                                callback.EyuApiFailCallBack(e);
                            }
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }


    /**
     * 上报订单的API
     */
    @Deprecated
    public static void networkWithGooglePayReportToSDKServer(final Activity activity, HashMap header) {


        // Sends one pay-step event with event "pay" and the step map JSON-encoded under "params".
        // Both response handlers return without doing anything, so nothing is reported back to the
        // caller.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);

        params.put("event", "pay");
        // The caller's map gains orderId from EyuHeader.KorderID before it is serialized, so that
        // field has to be set beforehand.
        header.put("orderId", EyuHeader.KorderID);
        String headStr = new Gson().toJson(header);
        params.put("params", headStr);

        // The signature covers event and the serialized params string, so the header map must be
        // complete before this line.
        params.put("sign", EyuTool.sign(params));
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "sys/EventReport/call")
                .params(params)
                .tag("SolmeTor_RePortToSDK")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        return;
                    }

                    @Override

                    public void onSuccess(int statusCode, JSONObject response) {
                        return;
                    }
                });
    }


    /**
     * SDK初始化
     */
    public static void networkWithInit(final Activity activity, final EyuApiCallback callback, final boolean origin) {

        // Unlike the other requests, init builds its own OkHttpClient. It has a CallTimingListener
        // event factory, 30 second connect, read and write timeouts, and OkHttp's retry on
        // connection failure.
        currentActivity = activity;
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .eventListenerFactory(CallTimingListener.FACTORY)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        MyOkHttp mMyOkHttp = new MyOkHttp(mOkHttpClient);
        HashMap<String, String> params = new HashMap<>();

        // The init request uses GYooBaseRequestBean rather than BaseDataRequest and adds no data
        // fields.
        GYooBaseRequestBean baseBean = new GYooBaseRequestBean().create(activity);
        RequestEncryptor.encryptMap(params, baseBean);
        // The loading view is shown only after the params are encrypted, and both handlers hide
        // it.
        EyuTool.showLoading(activity, ApiConfig.loadingText);
        ClientLog.showLogHttp(ApiConfig.SDK_INIT_URL(),GYooGsonUtil.toJson(baseBean));
        mMyOkHttp.post()
                .url(ApiConfig.SDK_INIT_URL())
                .params(params)
                .tag("SolmeTor_INIT")
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        EyuTool.hideLoading(activity);

                        //三次重连
                        // Only the original call (origin == true) retries, and every retry passes
                        // origin on unchanged. All retries share the static retryCounter. Starting
                        // from 3, failures take it to 2, 1 and 0, and each of those still retries.
                        // The fourth failure takes it to -1, which toasts, reports CODE_11028 and
                        // sets it back to 3, as a success does, so a later init retries again.
                        // That makes 4 attempts in all. Each retry re-runs the whole method, so it
                        // builds a new client, encrypts a fresh request and shows the loading view
                        // again.
                        if (origin) {
                            retryCounter[0]--;
                            if (retryCounter[0] >= 0) {
                                Log.i(ApiConfig.logTag, "SolmeTor_INIT断网重连还剩" + retryCounter[0] + "次");
                                networkWithInit(activity, callback, origin);
                            } else {
                                retryCounter[0] = 3;
                                EyuTool.toast(activity, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), true);
                                callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                            }
                        } else {

                            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        EyuTool.hideLoading(activity);
                        // A response of any result resets the retry budget, so the next init after
                        // a failed sequence starts again from 3.
                        retryCounter[0] = 3;
                        ClientLog.showLogI("networkWithInit", response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            // isInitSdk becomes true as soon as result is 1, before any data field
                            // is parsed, so a later parse error does not undo it.
                            EyuHeader.isInitSdk = true;

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = response.getJSONObject("data");

                                // A returned apiUrl replaces ApiConfig.mpassportUrl, which every
                                // signed-header method here uses as its base URL.
                                if(ParserJsonUtils.hasAndNotNull(jsonObject, "apiUrl")) {
                                    ApiConfig.mpassportUrl = jsonObject.getString("apiUrl");
                                }

                                // The nested lookups go ext_config, then appsflyer, then
                                // event_x_days_login, and each level is optional.
                                if(ParserJsonUtils.hasAndNotNull(jsonObject, "ext_config")) {
                                    JSONObject ext_config = jsonObject.getJSONObject("ext_config");
                                    if(ParserJsonUtils.hasAndNotNull(ext_config, "appsflyer")){
                                        JSONObject appsflyer = ext_config.getJSONObject("appsflyer");
                                        if(ParserJsonUtils.hasAndNotNull(appsflyer, "event_x_days_login")){
                                            JSONObject event_x_days_login = appsflyer.getJSONObject("event_x_days_login");
                                            Iterator<String> iterator = event_x_days_login.keys();
                                            // A new map replaces the previous one before it is
                                            // filled, so keys from an earlier init do not remain.
                                            EyuHeader.eventXDayLoginMap = new ArrayMap<>();
                                            while (iterator.hasNext()){
                                                String key = iterator.next();
                                                String value = event_x_days_login.getString(key);
                                                // Pairs with an empty key or an empty value are
                                                // skipped. Each kept value is also added to
                                                // reportEventSet when that set exists and does not
                                                // already hold it.
                                                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                                                    EyuHeader.eventXDayLoginMap.put(key, value);
                                                    if(EyuHeader.reportEventSet != null && !EyuHeader.reportEventSet.contains(value)){
                                                        EyuHeader.reportEventSet.add(value);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Facebook settings are read under the key named by
                                    // ApiConfig.facebookLoginType. The map is rebuilt only when
                                    // that key is present, and otherwise the old map stays.
                                    if(ParserJsonUtils.hasAndNotNull(ext_config, ApiConfig.facebookLoginType)){
                                        EyuHeader.eventFacebookMap = new ArrayMap<>();
                                        JSONObject facebook = ext_config.getJSONObject(ApiConfig.facebookLoginType);
                                        Iterator<String> iterator = facebook.keys();
                                        while (iterator.hasNext()){
                                            String key = iterator.next();
                                            String value = facebook.getString(key);
                                            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                                                EyuHeader.eventFacebookMap.put(key, value);
                                            }
                                        }
                                    }
                                }

                                // faqs_status and package_auditing_status are stored in SPUtils as
                                // booleans and kept across launches. Each is written only when the
                                // server sends it.
                                if(ParserJsonUtils.hasAndNotNull(jsonObject, "faqs_status")){
                                    SPUtils.getInstance().put(ApiConfig.eyuFaqsStatusKey, jsonObject.getBoolean("faqs_status"));
                                }

                                if(ParserJsonUtils.hasAndNotNull(jsonObject, "package_auditing_status")){
                                    SPUtils.getInstance().put(ApiConfig.eyuPackageAuditingStatusKey, jsonObject.getBoolean("package_auditing_status"));
                                }

                            } catch (Exception e){
                                e.printStackTrace();
                                Log.i(ApiConfig.logTag, e.toString());
                            }
                            try {
                                // protocol and privacy each have their own try, so a missing
                                // protocol field does not stop privacy from being read.
                                ApiConfig.protocolUrl = jsonObject.getString("protocol");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                ApiConfig.privacyUrl = jsonObject.getString("privacy");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // On a successful init the caller's callback is not called here. It is
                            // passed on to the update request, so the caller hears back through
                            // UpdateResponseHandler, which also receives this init response.
                            // Purchases are then set up on SolmeTorApi.gameActivity, not on the
                            // activity passed in.
                            networkWithUpdate(activity, callback, response);
                            PurchaseManager.getInstance().init(SolmeTorApi.gameActivity);

                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }


    /**
     * 登录请求
     */


    public static void networkWithLogin(final Activity activity, final EyuApiCallback callback, LoginParmasBean params, final String login_type) {
        // Logs in with the given login type. The stored user is saved before the caller is told of
        // success, and a failure shows the server message to the user.
        currentActivity = activity;
        EyuTool.showLoading(activity, ApiConfig.loadingText);

        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> httpParams = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(activity);

        request.data.put("login_type", login_type);

        // The params bean is serialized with Gson and read back as a Map<String,String>, so
        // login_params goes out as a JSON object of the bean's fields.
        Type loginParamsType = new TypeToken<Map<String, String>>() {}.getType();
        request.data.put("login_params", GsonUtils.fromJson(GsonUtils.toJson(params), loginParamsType));

        try {
            Type entityType = new TypeToken<Map<String, Object>>() {
            }.getType();
            // The ad tag is EyuHeader.strAFtag when it is set. Otherwise "{}" is sent and the
            // stored tag in SPUtils is also reset to "{}".
            String adTag = "{}";
            if(!TextUtils.isEmpty(EyuHeader.strAFtag)){
                adTag = EyuHeader.strAFtag;
            } else {
                SPUtils.getInstance().put(ApiConfig.sharedPrefsAfTagKey, "{}");
            }
            // The tag is parsed into a map so ad_tag is sent as JSON. A parse failure leaves
            // ad_tag out without stopping the login.
            request.data.put("ad_tag", GsonUtils.fromJson(adTag, entityType));
        }catch (Exception e) {

        }
        RequestEncryptor.encryptMap(httpParams, request);

        ClientLog.showLogHttp(ApiConfig.USER_LOGIN_URL(),GYooGsonUtil.toJson(request));

        mMyOkHttp.post()
                .url(ApiConfig.USER_LOGIN_URL())
                .params(httpParams)
                .tag("user/login")
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        EyuTool.hideLoading(activity);
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        EyuTool.hideLoading(activity);
                        ClientLog.showLogI("networkWithLogin:" + response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            // User info is saved from the response first, and the caller then
                            // receives the object built by UserManager.parserLoginJson, not the
                            // raw response.
                            UserManager.saveUserInfo(response, activity, login_type);
                            callback.EyuApiSuccessCallBack(UserManager.parserLoginJson(response));
                        } else {
                            // A failed Facebook login clears the stored Facebook user id and
                            // token.
                            if(ApiConfig.facebookLoginType.equals(login_type)){
                                SPUtils.getInstance().put(ApiConfig.facebookUserIdKey, "");
                                SPUtils.getInstance().put(ApiConfig.facebookTokenKey, "");
                            }
                            try {
                                String msg =  response.getString("msg");
                                // A dialog is shown only when the activity exists and is not
                                // finishing, the center activity is not showing and the login type
                                // is not the token type. In every other case the message is
                                // toasted.
                                if(activity != null && !activity.isFinishing() && !EyuHeader.isCenterActivityshow && !ApiConfig.tokenLoginType.equals(login_type)){
                                    TipsDialog tipsDialog = new TipsDialog(activity, msg);
                                    tipsDialog.show();
                                } else {
                                    EyuTool.toast(activity, msg, true);
                                }
                            } catch (Exception e){
                                // A response without "msg" only logs here, and the caller still
                                // gets the failure below.
                                e.printStackTrace();
                                Log.i(ApiConfig.logTag, "EyuTipsDialog e is " + e.getMessage());
                            }
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }

    /**
     * Fire-and-forget cancel report for an order, sent under the stored Eyu user id. Failures are
     * ignored and success is only logged.
     */
    public static void networkWithPayCancel(String order_id) {

        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(Utils.getApp());

        request.data.put("order_id", order_id);
        request.user.user_id = SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey);
        RequestEncryptor.encryptMap(params, request);

        mMyOkHttp.post()
                .url(ApiConfig.PAY_CANCEL_URL())
                .params(params)
                .tag("pay/cancel")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI(" networkWithPayCancel " + response.toString());
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }
                });
    }

    /**
     * Asks the server whether an order is paid. The caller gets success only when the server
     * succeeds and data.is_pay is 1.
     */
    public static void networkWithPayCheck(String order_id, String user_id, final EyuApiCallback apiCallback) {

        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(Utils.getApp());
        // An empty or null user_id leaves the bean's own user id in place.
        if (!TextUtils.isEmpty(user_id)){
            request.user.user_id = user_id;
        }
        request.data.put("order_id", order_id);
        RequestEncryptor.encryptMap(params, request);
        ClientLog.showLogHttp(ApiConfig.PAY_CHECK_URL(),GYooGsonUtil.toJson(request));

        mMyOkHttp.post()
                .url(ApiConfig.PAY_CHECK_URL())
                .params(params)
                .tag("pay/check")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithPayCheck", response.toString());
                        try {
                            ResponseEntity entity = ApiResponseFactory.handleResponse(response);
                            if (entity.isSuccess()){
                                // is_pay defaults to 0, so a missing field reads as unpaid.
                                int is_pay = 0;
                                if (ParserJsonUtils.hasAndNotNull(entity.data, "is_pay")){
                                    is_pay = entity.data.getInt("is_pay");
                                }
                                if (is_pay == 1){
                                    // The success callback gets an empty JSONObject and none of
                                    // the server data.
                                    apiCallback.EyuApiSuccessCallBack(new JSONObject());
                                } else {
                                    // An unpaid order is reported with CODE_11028 and the network
                                    // error text, the same code a transport failure produces.
                                    apiCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, "网络连接错误", ""));
                                }
                            } else {
                                // A server-side failure passes the entity's own result code and
                                // message on to the caller.
                                apiCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(entity.result, entity.msg, ""));
                            }
                        } catch (Exception e){

                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        apiCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, "网络连接错误", error_msg));
                    }
                });
    }

    /**
     * Reports a failure under the current login name.
     */
    public static void networkWithPayFail(String orderId, int failStep, String failCode, String failMsg){
        networkWithPayFail(orderId, failStep, failCode, failMsg, EyuTool.getUserLoginName());
    }

    /**
     * The step, code and message are sent as given. The response is only logged and failures are
     * ignored.
     */
    public static void networkWithPayFail(String orderId, int failStep, String failCode, String failMsg, String user_id) {

        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(Utils.getApp());

        request.data.put("order_id", orderId);
        request.data.put("fail_step", failStep);
        request.data.put("fail_code", failCode);
        request.data.put("fail_msg", failMsg);
        // TextUtils.isEmpty is true for null as well as "", so either falls back to the login
        // name.
        if(TextUtils.isEmpty(user_id)){
            request.user.user_id = EyuTool.getUserLoginName();
        } else {
            request.user.user_id = user_id;
        }
        RequestEncryptor.encryptMap(params, request);

        mMyOkHttp.post()
                .url(ApiConfig.PAY_FAIL_URL())
                .params(params)
                .tag("pay/fail")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI(" networkWithPayFail " + response.toString());
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }
                });
    }

    /**
     * 判断是不是H5支付，如果是则打开H5支付页面，否则创建订单
     * 获取h5支付URL
     */
    @Deprecated
    public static void networkWithPayWay(final Activity activity, final EyuApiCallback callback  ) {
        // Asks whether payment should go through H5. result 1 with h5_status 1 opens the returned
        // pay URL in EyuFaqActivity, result 1 with any other status creates an order, and any
        // other result fails.
        currentActivity=activity;
        EyuTool.showLoading(activity, ApiConfig.loadingText);
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);
        params.put("sign", EyuTool.sign(params));
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "pay/pay/getPayStatus")
                .params(params)
                .tag("SolmeTor_INIT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        EyuTool.hideLoading(activity);
                        JSONObject errorJson = new JSONObject();

                        try {
                            errorJson.put("result", ErrorConst.CODE_11028);
                            errorJson.put("msg", "网络连接错误");
                            errorJson.put("error", error_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Error e = new Error(errorJson.toString());
                        callback.EyuApiFailCallBack(e);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        EyuTool.hideLoading(activity);
                        ClientLog.showLogI("networkWithPayWay" + response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {


                            JSONObject jsonObject = null;
                            try {
                                jsonObject = response.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // h5_status defaults to 0, so a missing field leads to order creation.
                            int h5_status = 0;
                            try {
                                h5_status = jsonObject.getInt("h5_status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (h5_status == 1) {

                                //跳转至H5页面
                                Intent intentFaq = new Intent(activity, EyuFaqActivity.class);
                                try {
                                    intentFaq.putExtra("url", jsonObject.getString("h5_payUrl"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The callback is not called on the H5 path and the page is simply
                                // opened.
                                activity.startActivity(intentFaq);
                            } else {
                                //创建订单
                                networkWithCreatOrder(activity, callback);
                            }
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }

    /**
     * Confirms a Google purchase with the server. The header map is merged into the public header
     * and signed with isReCall set to "0".
     */
    public static void networkWithPurchesConsume(final Activity activity, final EyuApiCallback callback, final HashMap header) {
        currentActivity=activity;
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);
        // The caller's entries go in after the public header, so any shared key takes the caller's
        // value.
        params.putAll(header);
        params.put("isReCall", "0");
        params.put("sign", EyuTool.sign(params));

        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "pay/googlePay/payBack")
                .params(params)
                .tag("SolmeTor_CONSUME")
                .enqueue(new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        EyuTool.hideLoading(activity);
                        // On failure the full signed params are stored as JSON under
                        // sharedPrefsRetryCountDictKey, replacing any value stored earlier.
                        String json = new Gson().toJson(params);
                        SPUtils.getInstance().put(ApiConfig.sharedPrefsRetryCountDictKey, json);

                        JSONObject errorJson = new JSONObject();
                        try {
                            errorJson.put("result", ErrorConst.CODE_11028);
                            errorJson.put("msg", "网络连接错误");
                            errorJson.put("error", error_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Error e = new Error(errorJson.toString());
                        callback.EyuApiFailCallBack(e);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The step 7 pay report is sent for every HTTP success, before result is
                        // checked.
                        HashMap<String, String> headMap = new HashMap<>();
                        headMap.put("step", "7");
                        headMap.put("errorInfo", "");
                        headMap.put("errorCode", "");
                        networkWithGooglePayReportToSDKServer(activity, headMap);
                        ClientLog.showLogI("networkWithPurchesConsume" + response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            callback.EyuApiSuccessCallBack(response);
                            // The purchase is reported to AppsFlyer with the signed request
                            // params, and only after the caller's success callback.
                            EyuTool.reportToAppsFly(activity, EyuReportEventName.EYU_PURCHASE, params);
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }


    /**
     * 充值完成后，把支付信息上传到服务器端
     */
    public static void networkWithPurchesInCharge(final Activity activity, final HashMap header) {
        // Uploads the charge details with the caller's map merged into the signed public header.
        // Neither outcome reaches a caller, and both are only logged.
        currentActivity=activity;
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);
        params.putAll(header);
        params.put("sign", EyuTool.sign(params));
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "pay/googlePay/payReport")
                .params(params)
                .tag("SolmeTor_CHARGE")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        Error e = new Error("networkWithPurchesInCharge" + error_msg);
                        ClientLog.showLogI(e.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithPurchesInCharge" + response.toString());
                    }
                });
    }

    /**
     * 新增角色
     */
    public static void networkWithRoleAdd(final Activity activity, String eventId, final Map eventParams) {
        // Reports a new role. The caller's map is merged into data and sent under the current
        // login name. eventId is not part of the request.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        BaseDataRequest request = new BaseDataRequest().create(activity);

        request.user.user_id = EyuTool.getUserLoginName();
        // putAll copies every entry of the untyped map, whatever the value types.
        request.data.putAll(eventParams);

        RequestEncryptor.encryptMap(params, request);

        mMyOkHttp.post()
                .url(ApiConfig.LOG_ROLE_ADD_URL())
                .params(params)
                .tag("SolmeTor_EventReport")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        ClientLog.showLogI("networkWithRoleAdd" + error_msg.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithRoleAdd" + response.toString());

                    }
                });
    }

    /**
     * 角色升级
     */
    public static void networkWithRoleLevelUp(final Activity activity, String eventId, final Map eventParams) {
        // Same request shape as networkWithRoleAdd, posted to the level-up log URL.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        BaseDataRequest request = new BaseDataRequest().create(activity);

        request.user.user_id = EyuTool.getUserLoginName();
        request.data.putAll(eventParams);

        RequestEncryptor.encryptMap(params, request);

        mMyOkHttp.post()
                .url(ApiConfig.LOG_ROLE_LEVEL_URL())
                .params(params)
                .tag("SolmeTor_EventReport")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        ClientLog.showLogI("networkWithRoleLevelUp" + error_msg.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithRoleLevelUp" + response.toString());

                    }
                });
    }

    /**
     * 角色登录
     */
    public static void networkWithRoleLogin(final Activity activity, String eventId, final Map eventParams) {
        // Same request shape as networkWithRoleAdd, posted to the role-login log URL.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        BaseDataRequest request = new BaseDataRequest().create(activity);

        request.user.user_id = EyuTool.getUserLoginName();
        request.data.putAll(eventParams);

        RequestEncryptor.encryptMap(params, request);

        mMyOkHttp.post()
                .url(ApiConfig.LOG_ROLE_LOGIN_URL())
                .params(params)
                .tag("SolmeTor_EventReport")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        ClientLog.showLogI("networkWithRoleLogin" + error_msg.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithRoleLogin" + response.toString());

                    }
                });
    }


    @Deprecated
    public static void networkWithSDKLogReport(final String networkTimeRecord, final String networkIsFail) {
        // Sends a timing log to ApiConfig.logReportUrl without a signature. currentActivity
        // supplies both the device id and the public header.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", EyuTool.getUUID(currentActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // headInfo is a JSON string holding only deviceId, and dataType is the fixed "1001".
        params.put("headInfo", jsonObject.toString());
        params.put("dataType", "1001");
        HashMap<String, String> headMap = EyuHeader.getPublickHeader(currentActivity);
        headMap.put("networkTimeRecord", networkTimeRecord);
        headMap.put("networkIsFail", networkIsFail);
        // info is the public header plus networkTimeRecord and networkIsFail, serialized with
        // Gson.
        String headStr = new Gson().toJson(headMap);
        params.put("info", headStr);
        mMyOkHttp.post()
                .url(ApiConfig.logReportUrl)
                .params(params)
                .tag("SolmeTor_SDK_LOGREPORT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.i(ApiConfig.logTag, "SOLMETOR_DOTREPORT_E" + error_msg);

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.i(ApiConfig.logTag, "SOLMETOR_DOTREPORT_S" + response.toString());
                    }
                });
    }

    /**
     * Facebook分享
     *
     */
    public static void networkWithShare(final Activity activity, final String title, final String imgurl, final EyuApiCallback callback) {

        // Sends a share request and reports success to the caller before anything is posted. The
        // server's answer never reaches the caller.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = EyuHeader.getPublickHeader(activity);
        params.put("fb_title", title);
        params.put("fb_imageUrl", imgurl);
        // uid is the stored Eyu user id and is included in the signature.
        params.put("uid", SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey));
        params.put("sign", EyuTool.sign(params));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", 1);
            jsonObject.put("msg", "分享成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback fires with result 1 and a fixed message before the request is queued.
        callback.EyuApiSuccessCallBack(jsonObject);
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "account/FbLogin/fbShare")
                .params(params)
                .tag("SolmeTor_SHARE")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.i(ApiConfig.logTag, "SOLMETOR_SHARE" + error_msg);

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                    }
                });
    }

    //解绑 的api
    public static void networkWithUnBinding(final Activity activity, final EyuApiCallback callback, final String login_type, LoginParmasBean loginParmasBean) {
        // Mirrors networkWithBinding with the same fields, but posts to the unbind URL and sends
        // no bind report on success.
        currentActivity=activity;
        EyuTool.showLoading(activity, ApiConfig.loadingText);
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        BaseDataRequest request = new BaseDataRequest().create(activity);
        request.data.put("user_id", SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey));
        request.data.put("login_type", login_type);
        request.data.put("user_code", loginParmasBean.login_id);
        if(!TextUtils.isEmpty(loginParmasBean.secret)){
            request.data.put("secret", loginParmasBean.secret);
        }
        request.data.put("token", loginParmasBean.token);
        RequestEncryptor.encryptMap(params, request);

        ClientLog.showLogHttp(ApiConfig.USER_UNBIND_URL(),GYooGsonUtil.toJson(request));

        mMyOkHttp.post()
                .url(ApiConfig.USER_UNBIND_URL())
                .params(params)
                .tag("SolmeTor_INIT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        EyuTool.hideLoading(activity);
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        EyuTool.hideLoading(activity);
                        ClientLog.showLogI("networkWithUnBinding:" + response.toString());
                        ClientLog.showLogI(response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            callback.EyuApiSuccessCallBack(response);
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }

    @Deprecated
    public static void networkWithUploadAppsFly(final Activity activity, final EyuApiCallback callback, String params) {

        // The success payload is fixed and built before the request. The server's response is only
        // logged, and its contents do not change what the caller receives.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", 1);
            jsonObject.put("msg", "AppsFly事件上报成功");
        } catch (JSONException e) {
            Log.e(ApiConfig.logTag, e.toString());
        }

        // The caller gets success once the upload is answered, or failure if it is not sent.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> httpMap = EyuHeader.getPublickHeader(activity);
        // The caller's string is sent as-is under appsFlyStr and covered by the signature.
        httpMap.put("appsFlyStr", params);
        httpMap.put("sign", EyuTool.sign(httpMap));
        mMyOkHttp.post()
                .url(ApiConfig.mpassportUrl + "appsfly/afcb/notify/")
                .params(httpMap)
                .tag("SolmeTor_EXIT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        JSONObject errorJson = new JSONObject();

                        try {
                            errorJson.put("result", ErrorConst.CODE_11028);
                            errorJson.put("msg", "网络连接错误");
                            errorJson.put("error", error_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Error e = new Error(errorJson.toString());
                        callback.EyuApiFailCallBack(e);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithUploadAppsFly" + response.toString());
                        callback.EyuApiSuccessCallBack(jsonObject);
                    }
                });
    }





    /**
     * Reports a named event with the caller's map. role_id, role_name and server_id are also
     * copied into the request's user part when present.
     */
    public static void networkWithUploadToServer(final Activity activity, String eventName, final Map param) {
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        BaseDataRequest request = new BaseDataRequest().create(activity);
        request.user.user_id = EyuTool.getUserLoginName();
        // A value that is not a String throws at its cast. The copy stops there, and keys checked
        // later are skipped.
        try {
            if(param.containsKey("role_id")){
                request.user.role_id = (String) param.get("role_id");
            }

            if(param.containsKey("role_name")){
                request.user.role_name = (String) param.get("role_name");
            }

            if(param.containsKey("server_id")){
                request.user.server_id = (String) param.get("server_id");
            }
        }catch (Exception e){

        }
        // event_data first holds the caller's map, which the Gson round-trip below reads back as
        // part of the request.
        request.data.put("event_data", param);
        request.data.put("event_id", eventName);
        try {
            Type entityType = new TypeToken<Map<String, Object>>() {
            }.getType();
            // event_data is then replaced by the whole request converted to a map, user part and
            // event_id included. The old event_data is nested inside it. If that conversion
            // throws, the raw map from above stays.
            request.data.put("event_data", GsonUtils.fromJson(GsonUtils.toJson(request), entityType));
        }catch (Exception e){

        }

        RequestEncryptor.encryptMap(params, request);

        mMyOkHttp.post()
                .url(ApiConfig.LOG_EVENT_URL())
                .params(params)
                .tag("SolmeTor_EventReport")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI("networkWithUploadToServer" + error_msg.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithUploadToServer" + response.toString());

                    }
                });

    }
    /**
     * 删除用户
     */
    public static void networkWithUserDel(final Context context, final EyuApiCallback callback) {
        // Deletes the current user, whose id is the login name. result 1 passes the response to
        // success, and anything else, transport failures included, goes to fail.
        MyOkHttp mMyOkHttp = new MyOkHttp();

        HashMap<String, String> params = new HashMap<>();

        BaseDataRequest request = new BaseDataRequest().create(context);
        request.data.put("user_id", EyuTool.getUserLoginName());
        RequestEncryptor.encryptMap(params, request);

        ClientLog.showLogHttp(ApiConfig.USER_DEL_URL(),GYooGsonUtil.toJson(request));

        mMyOkHttp.post()
                .url(ApiConfig.USER_DEL_URL())
                .params(params)
                .tag("SolmeTor_userDel")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI("networkWithUserDel" + statusCode + " error_msg " + error_msg);
                        JSONObject errorJson = new JSONObject();

                        try {
                            errorJson.put("result", ErrorConst.CODE_11028);
                            errorJson.put("msg", "网络连接错误");
                            errorJson.put("error", error_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Error e = new Error(errorJson.toString());
                        callback.EyuApiFailCallBack(e);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("networkWithUserDel" + response.toString());
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {


                            callback.EyuApiSuccessCallBack(response);
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public static void networkWithUserInfo(final Activity activity, final EyuApiCallback callback) {
        // Fetches the stored Eyu user's info and passes the full response to success when result
        // is 1.
        MyOkHttp mMyOkHttp = new MyOkHttp();

        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(activity);
        request.data.put("user_id", SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey));
        RequestEncryptor.encryptMap(params, request);

        ClientLog.showLogHttp(ApiConfig.USER_INFO_URL(),GYooGsonUtil.toJson(request));

        mMyOkHttp.post()
                .url(ApiConfig.USER_INFO_URL())
                .params(params)
                .tag("userinfo")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        EyuTool.hideLoading(activity);
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        EyuTool.hideLoading(activity);
                        ClientLog.showLogI("networkWithUserInfo", response.toString());

                        try {
                             // Only whatever handleResponse does on its own matters here. Its
                             // returned flag and any exception are ignored.
                             ApiResponseFactory.handleResponse(response).isSuccess();
                        } catch (Exception e){

                        }
                        int result = 0;
                        try {
                            result = response.getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 1) {
                            callback.EyuApiSuccessCallBack(response);
                        } else {
                            Error e = new Error(response.toString());
                            callback.EyuApiFailCallBack(e);
                        }
                    }
                });
    }

    /**
     * 请求SDK更新接口
     */
    public static void networkWithUpdate(final Activity activity, final EyuApiCallback callback, final JSONObject initResponse) {
        // The update request carries only the bean's default fields. UpdateResponseHandler gets
        // the caller's callback along with the init response, so it is the handler that answers
        // the original init caller.
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(activity);
        RequestEncryptor.encryptMap(params, request);

        ClientLog.showLogHttp(ApiConfig.SDK_UPDATE_URL(),GYooGsonUtil.toJson(request));

        mMyOkHttp.post()
                .url(ApiConfig.SDK_UPDATE_URL())
                .params(params)
                .tag("SolmeTor_update")
                .enqueue(new UpdateResponseHandler(callback, activity, initResponse));
    }

    public static void newworkWithPayInit(final Activity activity, final EyuApiCallback callback) {
        // Starts a payment and shows the Eyu dialog. Each failure path calls
        // enablePayAndHideDialog, while the success path leaves the dialog to the purchase flow it
        // starts.
        currentActivity = activity;
        EyuSdkManager.getInstance().showEyuDialog(activity, "");
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        // GYooPayInitBean is built from the activity alone, with no caller-supplied item.
        GYooPayInitBean payInitBean = new GYooPayInitBean().create(activity);
        RequestEncryptor.encryptMap(params, payInitBean);

        ClientLog.showLogHttp(ApiConfig.PAY_INIT_URL(),GYooGsonUtil.toJson(payInitBean));

        mMyOkHttp.post()
                .url(ApiConfig.PAY_INIT_URL())
                .params(params)
                .tag("SolmeTor_INIT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI("newworkWithPayInit onFailure " + error_msg);
                        EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        ClientLog.showLogI("newworkWithPayInit", response.toString());

                        try {
                            ResponseEntity entity = ApiResponseFactory.handleResponse(response);
                            if (entity.isSuccess()){
                                if (ParserJsonUtils.hasAndNotNull(entity.data, "pay_item")){
                                    // pay_item is parsed and stored in EyuHeader.payItemBean,
                                    // which newworkWithPayOrder later reads for the checkout price
                                    // and currency.
                                    GYooPayItemBean item = GYooPayItemBean.getObj(entity.data.getJSONObject("pay_item").toString());
                                    EyuHeader.payItemBean = item;
                                    String item_id = item.item_id;
                                    String product_type = item.product_type;

                                    // The HUAWEI market channel routes to HuaweiSdkChannel, and
                                    // every other or empty channel goes to PurchaseManager, which
                                    // also gets the product type.
                                    if(!TextUtils.isEmpty(MarketChannelManager.getInstance().getMarketChannel()) && MarketChannelManager.getInstance().getMarketChannel().equals("HUAWEI")){
                                        HuaweiSdkChannel.getInstance().requestPurchases(activity, item_id, entity, callback);
                                    } else {
                                        PurchaseManager.getInstance().requestPurchases(activity, item_id, product_type, entity, callback);
                                    }

                                } else {
                                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                                    callback.EyuApiFailCallBack(new Error(response.toString()));
                                }
                            } else {
                                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                                Error e = new Error(response.toString());
                                callback.EyuApiFailCallBack(e);
                            }
                        }catch (Exception e) {
                            EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                            e.printStackTrace();
                            callback.EyuApiFailCallBack(new Error(response.toString()));
                        }



                    }
                });

    }

    /**
     * Creates the server order for the given pay code and then starts the matching purchase path.
     * The dialog is always cleared 300 ms after a server response.
     */
    public static void newworkWithPayOrder(final Activity activity, final EyuApiCallback callback, String payCode, SkuDetails skuDetail) {
        currentActivity = activity;
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();

        // The order bean is built with the pay code, which also selects the payment branch
        // below.
        GYooPayOrderBean payOrderBean = new GYooPayOrderBean(payCode).create(activity);
        RequestEncryptor.encryptMap(params, payOrderBean);

        ClientLog.showLogHttp(ApiConfig.PAY_ORDER_URL(),GYooGsonUtil.toJson(payOrderBean));

        mMyOkHttp.post()
                .url(ApiConfig.PAY_ORDER_URL())
                .params(params)
                .tag("pay_order")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI("newworkWithPayOrder onFailure " + error_msg);
                        EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        ClientLog.showLogI("newworkWithPayOrder", response.toString());

                        String orderId = null;
                        // Both report flags default to "1", so reporting stays on unless
                        // channel_return sets them otherwise.
                        String payReportStr = "1";
                        String notifyReportStr = "1";

                        try {
                            ResponseEntity entity = ApiResponseFactory.handleResponse(response);
                            if (entity.isSuccess()){

                                int out = 0;
                                String url = "";
                                // 解析失败时保留已解析的值，其余取默认值
                                try {
                                    JSONObject jsonObject = entity.data.getJSONObject("order");
                                    // getString throws when product_id is absent. That skips
                                    // order_id and channel_return, leaving orderId null and url
                                    // empty.
                                    jsonObject.getString("product_id");
                                    orderId = jsonObject.getString("order_id");
                                    // Without channel_return, url stays empty and out stays 0, so
                                    // the fallback branch below fails with CODE_11050.
                                    if (ParserJsonUtils.hasAndNotNull(entity.data, "channel_return")){
                                        JSONObject channelObject = entity.data.getJSONObject("channel_return");
                                        if(ParserJsonUtils.hasAndNotNull(channelObject, "url")) {
                                            url = channelObject.getString("url");
                                        } else {
                                            url = "";
                                        }
                                        if(ParserJsonUtils.hasAndNotNull(channelObject, "out")) {
                                            out = channelObject.getInt("out");
                                        } else {
                                            out = 0;
                                        }
                                        if(ParserJsonUtils.hasAndNotNull(channelObject, "pay_report")) {
                                            payReportStr = channelObject.getString("pay_report");
                                        } else {
                                            payReportStr = "1";
                                        }
                                        if(ParserJsonUtils.hasAndNotNull(channelObject, "notify_report")) {
                                            notifyReportStr = channelObject.getString("notify_report");
                                        } else {
                                            notifyReportStr = "1";
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The pay code picks the payment path. Google needs a ready
                                // PurchaseManager. If it is not ready, init is started again and
                                // the caller gets CODE_11025, so a later attempt can succeed.
                                // Huawei goes straight to HuaweiIapHelper. Any other code needs a
                                // url from channel_return, and without one the caller gets
                                // CODE_11050.
                                if(ApiConfig.googleLoginType.equals(payCode)){
                                    if(PurchaseManager.getInstance().isReady()){

                                        // af_initiated_checkout is sent only when pay_report is
                                        // "1" and a pay item was stored by pay init. The price
                                        // goes through PriceUtil.getDollarMoney first.
                                        if("1".equals(payReportStr) && EyuHeader.payItemBean != null){
                                            HashMap<String, String> eventMap = new HashMap<>();
                                            eventMap.put("user_id", EyuTool.getUserLoginName());
                                            eventMap.put("af_price", "" + PriceUtil.getDollarMoney(EyuHeader.payItemBean.money));
                                            eventMap.put("af_currency", EyuHeader.payItemBean.currency);
                                            EyuTool.reportToAppsFly(Utils.getApp(), "af_initiated_checkout", eventMap);
                                        }

                                        // The wrapper forwards both outcomes unchanged to the
                                        // caller's callback.
                                        EyuApiCallback apiCallback = new EyuApiCallback() {
                                            @Override
                                            public void EyuApiFailCallBack(Error error) {
                                                callback.EyuApiFailCallBack(error);
                                            }

                                            @Override
                                            public void EyuApiSuccessCallBack(JSONObject response) {
                                                callback.EyuApiSuccessCallBack(response);
                                            }
                                        };
                                        // The order id from this response and the notify_report
                                        // flag go with the billing request.
                                        PurchaseManager.getInstance().orderNextBilling(activity, orderId, notifyReportStr, apiCallback, skuDetail);

                                    } else {
                                        PurchaseManager.getInstance().init(activity);
                                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(activity,ErrorConst.CODE_11025), ""));
                                    }
                                } else if(ApiConfig.huaweiLoginType.equals(payCode)){

                                    if("1".equals(payReportStr) && EyuHeader.payItemBean != null){
                                        HashMap<String, String> eventMap = new HashMap<>();
                                        eventMap.put("user_id", EyuTool.getUserLoginName());
                                        eventMap.put("af_price", "" + PriceUtil.getDollarMoney(EyuHeader.payItemBean.money));
                                        eventMap.put("af_currency", EyuHeader.payItemBean.currency);
                                        EyuTool.reportToAppsFly(Utils.getApp(), "af_initiated_checkout", eventMap);
                                    }

                                    try {
                                        // The Huawei purchase is started with the stored pay item,
                                        // a 0 argument and this response's order info. Any
                                        // exception is only logged.
                                        HuaweiIapHelper.getInstance().goPay(activity, EyuHeader.payItemBean, 0, orderId, new OrderInfoResponse(response), callback);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(url)){
                                        // The third argument is true when out is 0, which is also
                                        // its default.
                                        JumpOutLauncher.openJumpOut(activity, url, out == 0);
                                    } else {
                                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11050, ErrorConst.getErrorMsg(activity,ErrorConst.CODE_11050), ""));
                                    }
                                }
                            } else {
                                // A failed order response passes the full response text to the
                                // caller.
                                Error e = new Error(response.toString());
                                callback.EyuApiFailCallBack(e);
                            }
                        }catch (Exception e) {
                            // An exception here is only logged, and the caller gets no callback
                            // for this response.
                            e.printStackTrace();
                        }

                        // The delayed reset runs for every server response that reaches this
                        // point. Transport failures instead re-enable payment and hide the dialog
                        // at once in onFailure.
                        EyuSdkManager.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EyuSdkManager.getInstance().payEnabled = true;
                                EyuSdkManager.getInstance().hideDialog(activity);
                            }
                        }, 300);

                    }
                });

    }

    /**
     * Notifies the server of a completed Google purchase. Its order id, the channel order id and
     * the token go in as receipts.
     */
    public static void newworkWithNotifyGoogle(final EyuApiCallback callback, String order_id, String channel_order_id, String token){
        MyOkHttp mMyOkHttp = new MyOkHttp();
        HashMap<String, String> params = new HashMap<>();
        BaseDataRequest request = new BaseDataRequest().create(Utils.getApp());

        request.data.put("order_id", order_id);
        request.data.put("receipts", token);
        request.data.put("channel_order_id", channel_order_id);

        RequestEncryptor.encryptMap(params, request);
        mMyOkHttp.post()
                .url(ApiConfig.PAY_NOTIFY_GOOGLE_URL())
                .params(params)
                .tag("SolmeTor_INIT")
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ClientLog.showLogI("newworkWithNotifyGoogle onFailure " + error_msg);
                        // No activity is passed to this method, so the error text is taken from
                        // SolmeTorApi.gameActivity.
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(SolmeTorApi.gameActivity, ErrorConst.CODE_11028), error_msg));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ClientLog.showLogI("newworkWithNotifyGoogle " + response.toString());
                        try {
                            ResponseEntity responseEntity = ApiResponseFactory.handleResponse(response);
                            // Only a success from ApiResponseFactory reaches the success callback,
                            // which gets the full response. An exception while handling it only
                            // logs.
                            if (responseEntity.isSuccess()){
                                callback.EyuApiSuccessCallBack(response);
                            } else {
                                Error e = new Error(response.toString());
                                callback.EyuApiFailCallBack(e);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }



    /**
     * networkWithLogin takes the bean before login_type, the reverse of the bind and unbind
     * methods.
     */
    public static void updateUserInfo(Activity activity, EyuApiCallback callback, String login_type, LoginParmasBean loginParmasBean) {
        // ApiConfig.signInAction selects the action: unbindAction, bindAction or loginAction. They
        // are checked in that order, so only the first match runs. If none matches, no request is
        // sent and the callback is never called.
        if (ApiConfig.signInAction == ApiConfig.unbindAction) {
            //解绑
            networkWithUnBinding(activity, callback, login_type, loginParmasBean);
        } else if (ApiConfig.signInAction == ApiConfig.bindAction) {
            //绑定
            networkWithBinding(activity, callback, login_type, loginParmasBean);
        } else if (ApiConfig.signInAction == ApiConfig.loginAction) {
            //登录
            networkWithLogin(activity, callback, loginParmasBean, login_type);
        }

    }


}
