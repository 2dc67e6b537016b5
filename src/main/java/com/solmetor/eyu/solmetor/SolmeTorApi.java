/*
 * Static entry point the game calls for SDK setup, login, payment, SKU prices, event reporting,
 * activity-result routing, account binding and opening FAQ or web pages. Calls share static state:
 * the latest activity and callbacks, the firstClickTime debounce used by payment and the page
 * openers, and ApiConfig.signInAction, which each login, bind or unbind path sets before starting
 * a provider. login sends the init request itself while EyuHeader.isInitSdk is false and calls
 * itself again once it succeeds. Login then tries a stored token first and otherwise uses the last
 * provider or a guest login. Results come back through EyuApiCallback objects, often wrapped to
 * add steps before the caller's callback runs.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.dialog.TipsDialog;
import com.solmetor.eyu.solmetor.huawei.HuaweiSdkChannel;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.facebook.FacebookLogin;
import com.solmetor.eyu.solmetor.facebook.FacebookShareManager;
import com.solmetor.eyu.solmetor.facebook.KeyHashUtil;
import com.solmetor.eyu.solmetor.billing.GoogleLoginManager;
import com.solmetor.eyu.solmetor.billing.PurchaseManager;
import com.solmetor.eyu.solmetor.vk.VkLoginManager;
import com.solmetor.eyu.solmetor.twitter.TwitterLoginManager;
import com.solmetor.eyu.solmetor.ui.FacebookInviteManager;
import com.solmetor.eyu.solmetor.channel2.MarketChannelManager;
import com.solmetor.eyu.solmetor.util.JumpOutLauncher;
import com.solmetor.eyu.solmetor.crypto.RequestEncryptor;
import com.solmetor.eyu.solmetor.network.HttpHelper;
import com.solmetor.eyu.solmetor.order.UserRequest;
import com.solmetor.eyu.solmetor.activity.EyuUserCenterActivity;
import com.solmetor.eyu.solmetor.activity.EyuWebJumpActivity;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooPayInitBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.LoginParmasBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.AppInfo;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooLog;
import com.solmetor.eyu.solmetor.sdk.common.Consts;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.EyuReportManager;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.facebook.FacebookReport;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SolmeTorApi {

    /**
     * Tag for the ClientLog debug lines written by init, login and customerLogin.
     */
    public static String TAG = "GameSDK";

    /**
     * Overwritten by init and by every login call, so it holds the activity from the most recent
     * of those calls.
     */
    public static Activity gameActivity;

    /**
     * Holds the callback passed to the most recent login call.
     */
    public static EyuApiCallback loginApiCallback;

    /**
     * Rebuilt on every Pay call, even one the debounce then drops, and wraps the caller's callback
     * so the pay state is reset before the caller hears the result.
     */
    public static EyuApiCallback mPayCallBack;

    /**
     * Time in milliseconds of the last accepted click for Pay, openFAQSCenter, openFAQPage and
     * openActivityWeb, so a click on any of them counts against all four. Example: Pay accepted at
     * 10000; openActivityWeb at 11500 returns because 1500 < 2000; a call at 12100 is accepted and
     * sets the time to 12100.
     */
    public static long firstClickTime = 0;

    public static boolean isDebug = false;

    public static boolean isNeedLoading = false;

    /**
     * When true, handleCancleOrTokenOutTime leaves the stored Facebook id, token and last login
     * type in place.
     */
    public static boolean isNoNeedCleanCache = false;

    /**
     * Only ClientLog's debug switch changes; the isDebug field keeps its value.
     */
    public static void setDebug(boolean debug) {
        ClientLog.setDebug(debug);
    }

    /**
     * Renames the caller's camelCase keys to the server's snake_case names in the given map
     * itself, so the caller's map is changed. Example: {"userID":"42","roleLv":5} becomes
     * {"user_id":"42","role_level":5}. If both "userID" and "user_id" are present, the "userID"
     * value overwrites the other. A null map skips the renaming but is still passed on. event must
     * not be null, because the event comparisons below call equals on it.
     */
    public static void reportToServer(Activity activity, String event, Map eventValues) {


        ClientLog.showLogMap("reportToServer->" + event + "->eventValues", eventValues);

        Log.i(ApiConfig.logTag, event);
        Log.i(ApiConfig.logTag, String.valueOf(eventValues));

        if (eventValues != null) {
            if (eventValues.containsKey("userID")) {
                eventValues.put("user_id", eventValues.get("userID"));
                eventValues.remove("userID");
            }

            if (eventValues.containsKey("roleID")) {
                eventValues.put("role_id", eventValues.get("roleID"));
                eventValues.remove("roleID");
            }

            if (eventValues.containsKey("roleLv")) {
                eventValues.put("role_level", eventValues.get("roleLv"));
                eventValues.remove("roleLv");
            }

            if (eventValues.containsKey("serverID")) {
                eventValues.put("server_id", eventValues.get("serverID"));
                eventValues.remove("serverID");
            }

            if (eventValues.containsKey("money")) {
                eventValues.put("role_pay_money", eventValues.get("money"));
                eventValues.remove("money");
            }

            if (eventValues.containsKey("nickName")) {
                eventValues.put("role_name", eventValues.get("nickName"));
                eventValues.remove("nickName");
            }

            if (eventValues.containsKey("serverName")) {
                eventValues.put("server_name", eventValues.get("serverName"));
                eventValues.remove("serverName");
            }

            if (eventValues.containsKey("vipLv")) {
                eventValues.put("vip_level", eventValues.get("vipLv"));
                eventValues.remove("vipLv");
            }
        }

        // EyuSdkManager gets the renamed map before any event-specific upload runs.
        EyuSdkManager.getInstance().reportToServer(eventValues);

        //******************************** 上报的记录** start  ********************************

        if (event.equals(EyuReportEventName.EYU_CUSTOM_CREATE_ROLE)) {
            // At most one branch runs: the role-create, login and level-up events go to their own
            // endpoints, and any other event is uploaded only if EyuHeader.reportEventSet lists
            // it. EyuReportManager then receives every event.
            NetworkApi.networkWithRoleAdd(activity, "role_create", eventValues);
        } else if (event.equals(EyuReportEventName.EYU_LOGIN)) {
            NetworkApi.networkWithRoleLogin(activity, "role_login", eventValues);
        } else if (event.equals(EyuReportEventName.EYU_LEVEL_ACHIEVED)) {
            NetworkApi.networkWithRoleLevelUp(activity, "role_level_up", eventValues);
        } else if(EyuHeader.reportEventSet!=null && EyuHeader.reportEventSet.contains(event)) {
                NetworkApi.networkWithUploadToServer(activity, event, eventValues);
        }
        //******************************** 上报的记录** end  ********************************

        EyuReportManager.getInstance().report(activity, event, eventValues);
    }

    /**
     * Stores the activity and application for later calls, then sets up channels, reporting, VK,
     * Google sign-in, the GAID step and Facebook in that order. The caller's callback goes only to
     * EyuHeader.setGAIDtoSP; init never invokes it directly.
     */
    public static void init(final Activity activity, final EyuApiCallback callback) {
        ClientLog.initLog();

        KeyHashUtil.getKeyHash(activity);

        ClientLog.showLogD(TAG, "------------- isDebug: " + isDebug);
        ClientLog.showLogD(TAG, "------------- isNeedLoading: " + isNeedLoading);
        ClientLog.showLogD(TAG, "------------- isNoNeedCleanCache: " + isNoNeedCleanCache);

        gameActivity = activity;
        AppInfo.application = activity.getApplication();

        Utils.init(activity.getApplication());

        // 初始化
        MarketChannelManager.getInstance().init(activity.getApplication());

        EyuReportManager.getInstance().init(activity);

         EyuTool.testSolmeTor(activity);

        VkLoginManager.getInstance().init(activity.getApplication());
        //google login init
        googleLoginInit(activity);

        EyuHeader.setGAIDtoSP(activity, callback);

        initFacebookSDK(activity);

    }

    /**
     * Sets up both Facebook login and Facebook event reporting with the same activity.
     */
    public static void initFacebookSDK(Activity activity) {
        Log.i(ApiConfig.logTag, "SOLMETOR_FACEBOOK_INIT");
        FacebookLogin.getInstance().facebookInit(activity);
        FacebookReport.getInstance().init(activity);
    }

    /**
     * 获取当前渠道配置
     */
    public static void getActivityConfig(Activity activity, HashMap<String, String> params, final EyuApiCallback callback) {
        // Forwards the params and callback to NetworkApi unchanged.
        NetworkApi.networkActivityConfig(activity, params, callback);
    }

    /**
     * Two stages. While the SDK is not initialised, the init request is sent with a wrapper
     * callback whose success and late-success retries call login again, so the second pass takes
     * the token or provider branch. Once initialised, a stored token is tried first, and on
     * failure the last used provider or a guest login follows.
     */
    public static void login(final Activity activity, final EyuApiCallback callback) {

        ClientLog.showLogD(TAG, "------------- login: activity->" + (activity == null ? "null" : activity.getClass().getName()));

        loginApiCallback = callback;
        gameActivity = activity;


        if (!EyuHeader.isInitSdk) {
            EyuApiCallback eyuApiCallback = new EyuApiCallback() {
                @Override
                public void EyuApiFailCallBack(Error error) {
                    if (EyuHeader.isInitSdk) {
                        login(activity, callback);
                    } else {
                        try {
                            // The init error message is read as JSON with a "msg" field. A null or
                            // non-JSON message lands in the catch, so no dialog appears, but the
                            // error still reaches the caller.
                            JSONObject jsonObject = new JSONObject(error.getMessage());
                            String msg = jsonObject.getString("msg");
                            // No dialog appears over a finishing activity or while the user center
                            // is showing.
                            if (activity != null && !activity.isFinishing()&&!EyuHeader.isCenterActivityshow) {
                                TipsDialog tipsDialog = new TipsDialog(activity, msg);
                                tipsDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.EyuApiFailCallBack(error);
                    }
                }

                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    login(activity, callback);
                }
            };
            // 初始化
            EyuTool.getUUID(activity);
            NetworkApi.networkWithInit(activity, eyuApiCallback, false);
        } else {
            // An absent token comes back as an empty string, which sends the flow to the provider
            // choice below.
            String eyuUserToken = SPUtils.getInstance().getString(ApiConfig.eyuUserTokenKey);
            // SPUtils returns "" for an absent key, so the equals calls below cannot throw.
            String lastLoginType = SPUtils.getInstance().getString(ApiConfig.sharedPrefsLastLoginTypeKey);

            // An empty or unknown last login type, as left by handleCancleOrTokenOutTime, falls
            // through to a guest login.
            if (TextUtils.isEmpty(eyuUserToken)) {//不存在token
                if (lastLoginType.equals(ApiConfig.googleLoginType)) {
                    //用google登录
                    googleLogin(activity, callback);

                } else if (lastLoginType.equals(ApiConfig.facebookLoginType)) {
                    //用facebook登录
                    facebookLogin(activity, callback);

                } else if (lastLoginType.equals(ApiConfig.twitterLoginType)) {
                    //用twitter登录
                    twitterLogin(activity, callback);

                } else if (lastLoginType.equals(ApiConfig.huaweiLoginType)) {
                    //用华为登录
                    hmsLogin(activity, callback);

                } else if (lastLoginType.equals(ApiConfig.vkontakteLoginType)) {
                    //用vkontakte登录
                    vkLogin(activity, callback);

                } else {
                    customerLogin(activity, callback);
                }

            } else { //存在token
                // Success goes straight to the caller. On failure the user signs in again with the
                // last provider; Facebook, Twitter, Huawei and VK are logged out first so they do
                // not reuse their cached session, and Google is not.
                EyuApiCallback tokenLoginCallback = new EyuApiCallback()
                {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                        callback.EyuApiSuccessCallBack(jsonObject);
                    }

                    @Override
                    public void EyuApiFailCallBack(Error error) {
                        // The type is read again when the failure arrives rather than reusing
                        // lastLoginType, so a change saved while the token request was in flight
                        // takes effect.
                        String latestLoginType = SPUtils.getInstance().getString(ApiConfig.sharedPrefsLastLoginTypeKey);
                        if (latestLoginType.equals(ApiConfig.googleLoginType)) {
                            //用google登录
                            googleLogin(activity, callback);

                        } else if (latestLoginType.equals(ApiConfig.facebookLoginType)) {
                            //用facebook登录
                            FacebookLogin.getInstance().logout();
                            facebookLogin(activity, callback);

                        } else if (latestLoginType.equals(ApiConfig.twitterLoginType)) {
                            //用twitter登录
                            TwitterLoginManager.getInstance().logout();
                            TwitterLoginManager.getInstance().login(activity, callback);

                        } else if (latestLoginType.equals(ApiConfig.huaweiLoginType)) {
                            //用华为登录
                            HuaweiSdkChannel.getInstance().logout();
                            hmsLogin(activity, callback);

                        } else if (latestLoginType.equals(ApiConfig.vkontakteLoginType)) {
                            //用vkontakte登录
                            VkLoginManager.getInstance().logout();
                            vkLogin(activity, callback);

                        } else {
                            customerLogin(activity, callback);
                        }
                    }
                };
                // signInAction is loginAction on every login path. binding sets bindAction and
                // unBind sets unbindAction but calls the same provider logins, so this value is
                // what tells them apart.
                ApiConfig.signInAction = ApiConfig.loginAction;
                // Token login sends the stored token with the user login name from EyuTool under
                // tokenLoginType.
                LoginParmasBean loginParmasBean = new LoginParmasBean();
                loginParmasBean.token = eyuUserToken;
                loginParmasBean.user_id = EyuTool.getUserLoginName();

                NetworkApi.networkWithLogin(activity, tokenLoginCallback, loginParmasBean, ApiConfig.tokenLoginType);
            }
        }
    }

    /**
     * activity :上下文对象
     *
     * @param activity
     */
    public static void userCenter(Activity activity) {
        //用户中心
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is added to the intent that opens the user center.
        intent.setClass(activity, EyuUserCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Logs out of Facebook, Google, Huawei and VK, then reports success at once with an empty
     * JSONObject, without waiting on any provider or touching the stored SPUtils values.
     */
    public static void SignOut(Activity activity, final EyuApiCallback callback) {
        FacebookLogin.getInstance().logout();
        GoogleLoginManager.getInstance().googleSignOut();
        HuaweiSdkChannel.getInstance().logout();
        VkLoginManager.getInstance().logout();
        callback.EyuApiSuccessCallBack(new JSONObject());
    }

    /**
     * 获取用户好友列表
     */
    public static void getUserFriends(String userId, int limit, int page, EyuApiCallback callback) {
        // Only limit, page and callback reach FacebookLogin.
        FacebookLogin.getInstance().getUserFriends(limit, page, callback);
    }

    /**
     * Blanks the stored Facebook id, token and last login type. The next login without a user
     * token then has an empty type and takes the guest path.
     */
    public static void handleCancleOrTokenOutTime() {
        if (!isNoNeedCleanCache) {
            SPUtils.getInstance().put(ApiConfig.facebookUserIdKey, "");
            SPUtils.getInstance().put(ApiConfig.facebookTokenKey, "");
            SPUtils.getInstance().put(ApiConfig.sharedPrefsLastLoginTypeKey, "");
        }
    }

    /**
     * Two gates. A call within 2000 ms of the last accepted click returns; a call while payEnabled
     * is false only logs. In both cases the caller's callback is never invoked. When both gates
     * pass, payEnabled is cleared, any pending enablePayRunnable is removed from EyuSdkManager's
     * handler before being posted again with delay 10, and pay init starts on the UI thread.
     */
    public static void Pay(final Activity activity, final EyuApiCallback callback) {

        mPayCallBack = new EyuApiCallback() {
            @Override
            public void EyuApiFailCallBack(Error error) {
                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                callback.EyuApiFailCallBack(error);
            }

            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                callback.EyuApiSuccessCallBack(jsonObject);
            }
        };

        // Example: first call at 5000 is accepted and stores 5000; a second at 6200 returns
        // because 1200 < 2000.
        if (System.currentTimeMillis() - firstClickTime < 2000) {
            return;
        }
        firstClickTime = System.currentTimeMillis();
        if (EyuSdkManager.getInstance().payEnabled) {
            EyuSdkManager.getInstance().payEnabled = false;
            EyuSdkManager.getInstance().handler.removeCallbacks(EyuSdkManager.getInstance().enablePayRunnable);
            EyuSdkManager.getInstance().postDelayed(EyuSdkManager.getInstance().enablePayRunnable, 10);

            GYooLog.i(ApiConfig.logTag, "start payInit");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // mPayCallBack is read here, when the runnable runs, not when Pay was called.
                    NetworkApi.newworkWithPayInit(activity, mPayCallBack);
                }
            });
        } else {
            Log.i(ApiConfig.logTag, "unablePay,please wait");
        }
    }

    @Deprecated
    public static void googlePayOnResponse(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Releases the purchase manager before the SDK manager.
     */
    public static void eyuOnDestroy(Activity activity) {
        ClientLog.showLogI("eyuOnDestroy");
        PurchaseManager.getInstance().onDestroy();
        EyuSdkManager.getInstance().onDestroy();
    }

    /**
     * Called by init; Google sign-in is prepared before any login is attempted.
     */
    public static void googleLoginInit(Activity activity) {
        GoogleLoginManager.getInstance().googleLoginInit(activity);
    }

    /**
     * 需要在用户使用google登录时加上activity.onActivityResult的回调方法进行处理处理 回调code GOOGLE_REQUEST_CODE
     */
    public static void googleLogin(Activity activity, EyuApiCallback eyuApiCallback) {
        // Marks the coming Google result as a login, not a bind or unbind.
        ApiConfig.signInAction = ApiConfig.loginAction;
        GoogleLoginManager.getInstance().googleLogin(activity, eyuApiCallback);
    }

    /**
     * Returns without calling back when activity is null. The request body is the pay-init bean
     * built from the activity and passed through RequestEncryptor.encryptMap into params.
     * SkuDetailHandler carries skuList, queryType and the callback to the reply.
     */
    public static void requestChannelSkuDetail(final Activity activity, List skuList, final int queryType, final EyuApiCallback callback) {
        ClientLog.showLogList("requestChannelSkuDetail->queryType:" + queryType + "->skuList", skuList);

        if (activity == null) return;

        HashMap<String, String> params = new HashMap<>();
        GYooPayInitBean payInitBean = new GYooPayInitBean();
        RequestEncryptor.encryptMap(params, payInitBean.create(activity));

        HttpHelper.post(ApiConfig.SKU_LIST_URL(), params, new SkuDetailHandler(skuList, activity, callback, queryType), "list");
    }

    /**
     * Fixes queryType at 0 and skips the call entirely for a null activity.
     */
    public static void eyuSDKRequestGoogleSkuDetail(Activity activity, List skuList, EyuApiCallback callback) {
        if (activity != null) {
            requestChannelSkuDetail(activity, skuList, 0, callback);
        }
    }

    public static String getProtocolUrl() {
        // A configured protocolUrl wins, even an empty one; only null falls back to the API base
        // plus "protocol.html".
        return ApiConfig.protocolUrl != null ? ApiConfig.protocolUrl : ApiConfig.SDK_API_URL() + "protocol.html";
    }

    public static String getPrivacyUrl() {
        // Same rule as getProtocolUrl: only a null privacyUrl falls back to the API base plus
        // "privacy.html".
        return ApiConfig.privacyUrl != null ? ApiConfig.privacyUrl : ApiConfig.SDK_API_URL() + "privacy.html";
    }

    public static void facebookInviteOnResponse(int requestCode, int resultCode, Intent data) {
        FacebookInviteManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void facebookShareOnResponse(int requestCode, int resultCode, Intent data) {
        FacebookShareManager.getInstance().onResponseActivityResult(requestCode, resultCode, data);
    }

    /**
     * 需要在用户使用facebook登录时加上activity.onActivityResult的回调方法进行处理处理 code FACEBOOK_REQUEST_CODE
     */
    public static void facebookOnResponse(int requestCode, int resultCode, Intent data, Activity activity) {
        // Without a Facebook callback manager the result is dropped, and no Facebook callback
        // fires.
        if (FacebookLogin.getInstance().getCallbackManager() != null) {
            FacebookLogin.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 需要在用户使用google登录时加上activity.onActivityResult的回调方法进行处理处理 code GOOGLE_REQUEST_CODE
     */
    public static void googleOnResponse(int requestCode, int resultCode, Intent data, Activity activity) {


        // Missing Play Services only adds a toast and the Play Services error dialog; the sign-in
        // result is still handed to GoogleLoginManager below.
        int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        switch (googlePlayServicesCheck) {
            case ConnectionResult.SUCCESS:
                break;
            default:
                Toast.makeText(activity, "Google Play Services are not available", Toast.LENGTH_SHORT).show();
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, activity, requestCode);
                errorDialog.show();
        }


        GoogleLoginManager.getInstance().eyuGoogleSignInOnActivityResult(requestCode, resultCode, data, activity);
        EyuTool.getUUID(activity);
    }

    /**
     * 需要在用户使用google登录或者使用facebook登录时加上activity.onActivityResult的回调方法进行处理处理
     */
    public static void eyuOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {


        // activity must not be null, because it is used here for logging. Only one branch handles
        // the request code, but Twitter and Huawei receive every result afterwards, whatever the
        // code.
        ClientLog.showLogI(activity.getLocalClassName() + " onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        if (requestCode == Consts.GOOGLE_REQUEST_CODE) {//google登录

            googleOnResponse(requestCode, resultCode, data, activity);

        } else if (requestCode == Consts.FACEBOOK_REQUEST_CODE) {//Facebook
            facebookOnResponse(requestCode, resultCode, data, activity);

        } else if (requestCode == Consts.GOOGLE_PAY_CODE) {//购买
            // Purchase and subscription codes both reach googlePayOnResponse.
            googlePayOnResponse(requestCode, resultCode, data);
        } else if (requestCode == Consts.GOOGLE_SUB_CODE) {//订阅
            googlePayOnResponse(requestCode, resultCode, data);
        } else if (requestCode == Consts.FACEBOOK_SHARE_CODE) {
            facebookShareOnResponse(requestCode, resultCode, data);
        } else if (requestCode == Consts.FACEBOOK_INVITE_CODE) {
            facebookInviteOnResponse(requestCode, resultCode, data);
        } else {
            ClientLog.showLogI("请求码不存在");
        }

        TwitterLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        HuaweiSdkChannel.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Each provider login below first sets signInAction to loginAction, so a bind or unbind state
     * left over from binding or unBind does not carry into a plain login.
     */
    public static void twitterLogin(Activity activity, EyuApiCallback callback) {
        ApiConfig.signInAction = ApiConfig.loginAction;
        TwitterLoginManager.getInstance().login(activity, callback);
    }

    public static void facebookLogin(Activity activity, EyuApiCallback eyuApiCallback) {
        ApiConfig.signInAction = ApiConfig.loginAction;
        FacebookLogin.getInstance().login(activity, eyuApiCallback);
    }

    public static void hmsLogin(Activity activity, EyuApiCallback eyuApiCallback) {
        ApiConfig.signInAction = ApiConfig.loginAction;
        HuaweiSdkChannel.getInstance().quickLogin(activity, eyuApiCallback);
    }

    public static void vkLogin(Activity activity, EyuApiCallback eyuApiCallback) {
        ApiConfig.signInAction = ApiConfig.loginAction;
        VkLoginManager.getInstance().login(activity, eyuApiCallback);
    }

    /**
     * VK is initialised here as well as in init, so onCreate works even if this runs first.
     */
    public static void eyuOnCreate(Activity activity) {
        VkLoginManager.getInstance().init(activity.getApplication());
        Log.e(ApiConfig.logTag, "===>>eyuOnCreate<<===");
        VkLoginManager.getInstance().onCreate(activity);
        HuaweiSdkChannel.getInstance().onCreate(activity);

    }

    /**
     * These lifecycle hooks and eyuOnIntent only write a log line.
     */
    public static void eyuOnNewIntent(Intent intent, Activity activity) {
        Log.e(ApiConfig.logTag, "===>>eyuOnIntent<<===");
    }

    public static void eyuOnRestart(Activity activity) {
        Log.e(ApiConfig.logTag, "===>>eyuOnRestart<<===");
    }

    public static void eyuOnPause(Activity activity) {
        Log.e(ApiConfig.logTag, "===>>eyuonPause<<===");
    }

    public static void eyuOnResume(Activity activity) {
        Log.e(ApiConfig.logTag, "===>>eyuOnResume<<===");
    }

    public static void eyuOnStop(Activity activity) {
        Log.e(ApiConfig.logTag, "===>>eyuOnStop<<===");
    }

    @Deprecated
    public static void eyuOnIntent(Intent intent) {
        Log.e(ApiConfig.logTag, "===>>eyuOnIntent<<===");
    }

    /**
     * Guest login: the device UUID from EyuTool is sent as login_id under guestLoginType.
     */
    public static void customerLogin(Activity activity, EyuApiCallback eyuApiCallback) {
        ClientLog.showLogD(TAG, "------------- customerLogin: activity->" + (activity == null ? "null" : activity.getClass().getName()));

        ApiConfig.signInAction = ApiConfig.loginAction;
        LoginParmasBean loginParmasBean = new LoginParmasBean();
        loginParmasBean.login_id = EyuTool.getUUID(activity);
        NetworkApi.networkWithLogin(activity, eyuApiCallback, loginParmasBean, ApiConfig.guestLoginType);
    }

    /**
     * Shares the 2000 ms window with Pay and the other openers, so an FAQ click right after paying
     * is ignored.
     */
    public static void openFAQSCenter(final Activity activity, final String roleId, final String roleName, final String serverId, final String language, boolean inappBrowser) {
        if (System.currentTimeMillis() - firstClickTime < 2000) {
            return;
        }
        firstClickTime = System.currentTimeMillis();

        JumpOutLauncher.openFAQS(activity, roleId, roleName, serverId, language, inappBrowser);
    }

    public static void openFAQPage(final Activity activity, final String roleId, final String roleName, final String serverId, final String language, boolean inAppBrowser) {
        if (System.currentTimeMillis() - firstClickTime < 2000) {
            return;
        }
        firstClickTime = System.currentTimeMillis();

        // With the no-login flag set, nothing opens, yet the click has already taken up the 2000
        // ms window.
        boolean isFaqNoLogin = SPUtils.getInstance().getBoolean(ApiConfig.faqNoLoginKey, false);
        if (!isFaqNoLogin){
            JumpOutLauncher.openFAQPage(activity, roleId, roleName, serverId, language, inAppBrowser, "faq");
        }
    }

    /***
     * @param activity
     * @param innerUrl
     */
    public static void openPurposeUrl(Activity activity, String innerUrl, boolean inappBrowser) {

        // No debounce applies here, unlike the other page openers.
        ClientLog.showLogI("openPurposeUrl->url:" + innerUrl + "-->inAppBrowser:" + inappBrowser);

        JumpOutLauncher.open(activity, innerUrl, inappBrowser);
    }

    public static void openActivityWeb(final Activity activity, final String innerUrl, final boolean inAppBrowser) {
        ClientLog.showLogI("openActivityWeb->url:" + innerUrl + "-->inAppBrowser:" + inAppBrowser);


        // The check runs after the log line, so dropped clicks are still logged.
        if (System.currentTimeMillis() - firstClickTime < 2000) {
            return;
        }

        firstClickTime = System.currentTimeMillis();

        // A null activity or empty URL returns without opening anything, but firstClickTime was
        // already updated and blocks the other openers for 2000 ms.
        if (activity != null && !TextUtils.isEmpty(innerUrl)) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (inAppBrowser) {
                        // The in-app page gets the address in the "url" extra of
                        // EyuWebJumpActivity.
                        Intent intent = new Intent(activity, EyuWebJumpActivity.class);
                        intent.putExtra("url", innerUrl);
                        activity.startActivity(intent);
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(innerUrl);
                            intent.setData(content_url);
                            // If no app can view the URL, nothing happens and the caller is not
                            // told; any exception here also ends the call silently.
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });

        }
    }

    /**
     * Type codes: 0 Facebook, 1 Google, 2 Twitter, 3 Huawei, 4 VK. Any other code only logs and
     * never calls back, but signInAction is already bindAction.
     */
    public static void binding(int type, EyuApiCallback eyuApiCallback, Activity activity) {
        ApiConfig.signInAction = ApiConfig.bindAction;
        switch (type) {
            case 0:
                ClientLog.showLogI("facebook");
                FacebookLogin.getInstance().login(activity, eyuApiCallback);
                break;
            case 1:
                ClientLog.showLogI("google");
                GoogleLoginManager.getInstance().googleLogin(activity, eyuApiCallback);
                break;
            case 2:
                ClientLog.showLogI("twitter");
                TwitterLoginManager.getInstance().login(activity, eyuApiCallback);
                break;
            case 3:
                ClientLog.showLogI("hms");
                HuaweiSdkChannel.getInstance().quickLogin(activity, eyuApiCallback);
                break;
            case 4:
                ClientLog.showLogI("vk");
                VkLoginManager.getInstance().login(activity, eyuApiCallback);
                break;
            default:
                ClientLog.showLogI("error");
                break;
        }
    }

    /**
     * Uses the same type mapping and provider logins as binding; only signInAction differs.
     */
    public static void unBind(int type, EyuApiCallback eyuApiCallback, Activity activity) {
        // unbindAction stays set after this call, including for an unknown type, until another
        // method sets signInAction.
        ApiConfig.signInAction = ApiConfig.unbindAction;
        switch (type) {
            case 0:
                ClientLog.showLogI("facebook");
                FacebookLogin.getInstance().login(activity, eyuApiCallback);
                break;
            case 1:
                ClientLog.showLogI("google");
                GoogleLoginManager.getInstance().googleLogin(activity, eyuApiCallback);
                break;
            case 2:
                ClientLog.showLogI("twitter");
                TwitterLoginManager.getInstance().login(activity, eyuApiCallback);
                break;
            case 3:
                ClientLog.showLogI("hms");
                HuaweiSdkChannel.getInstance().quickLogin(activity, eyuApiCallback);
                break;
            case 4:
                ClientLog.showLogI("vk");
                VkLoginManager.getInstance().login(activity, eyuApiCallback);
                break;
            default:
                ClientLog.showLogI("error");
                break;
        }
    }

    /**
     * Only types 0 (Facebook) and 1 (Google) switch accounts; any other type only logs and never
     * calls back. Facebook has its stored token and id blanked and is logged out before the new
     * login, and Google is signed out first.
     */
    public static void userToChange(int type, EyuApiCallback eyuApiCallback, Activity activity) {
        if (type == 0) {
            ClientLog.showLogI("facebook");
            SPUtils.getInstance().put(ApiConfig.facebookTokenKey, "");
            SPUtils.getInstance().put(ApiConfig.facebookUserIdKey, "");
            FacebookLogin.getInstance().logout();
            //facebook
            ApiConfig.signInAction = ApiConfig.loginAction;
            FacebookLogin.getInstance().login(activity, eyuApiCallback);
        } else if (type == 1) {
            //google
            GoogleLoginManager.getInstance().googleSignOut();
            ClientLog.showLogI("google");
            ApiConfig.signInAction = ApiConfig.loginAction;
            GoogleLoginManager.getInstance().googleLogin(activity, eyuApiCallback);
        } else {
            ClientLog.showLogI("error");
        }

    }

    public static void userDel(Context context, EyuApiCallback callback) {
        // Forwards to UserRequest with the given context and callback.
        UserRequest.requestUserDel(context, callback);
    }


    public static void setIsBinder(boolean isBinder, String text) {
        // Forwards both values to EyuTool.
        EyuTool.setIsBinder(isBinder, text);
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param callback
     */
    public static void switchAccount(Activity activity, EyuApiCallback callback) {
        // Only stores the callback on EyuSdkManager; no request or screen is started here.
        EyuSdkManager.getInstance().callback = callback;
    }

}
