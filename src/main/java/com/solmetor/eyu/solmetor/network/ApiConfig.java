/*
 * Holds process-wide endpoint and key configuration for the SDK's network layer. A single release
 * flag decides what each base-URL getter returns: a host field assigned elsewhere at run time, or
 * a fixed test host. The endpoint builders append a relative path to one of those bases on every
 * call, so they follow the flag and the fields as they stand at that moment. The other fields are
 * shared constants for preference keys, login type names and action codes.
 */
package com.solmetor.eyu.solmetor.network;

import android.util.Log;

public class ApiConfig {

    /**
     * Defaults to release, so until setRelease(false) is called every base getter returns its
     * run-time field, which is null until something assigns it.
     */
    public static boolean isRelease = true;
    //是否是线上环境

    public static String sdkUrl;
    /**
     * In release mode sdkUrl must be set before any builder that uses this base runs, or Java
     * string concatenation yields a URL starting with the text null.
     */
    public static String SDK_API_URL() {
        return isRelease ? sdkUrl : "https://sdkapi-test.gamevendor.example/";
    }

    public static String userUrl;
    public static String USER_API_URL() {
        return isRelease ? userUrl : "https://user-test.gamevendor.example/";
    }

    public static String logUrl;
    public static String LOG_API_URL() {
        return isRelease ? logUrl : "https://sdklog-test.gamevendor.example/";
    }

    public static String hdUrl;
    /**
     * Unlike the other test bases this one has no trailing slash, so a path appended to it needs a
     * leading slash of its own; no builder here uses this base.
     */
    public static String HD_API_URL(){
        return isRelease? hdUrl:"https://hd-test.gamevendor.example";
    }

    public static String activityUrl;
    public static String ACTIVITY_API_URL(){
        return isRelease ? activityUrl:"https://activity-test.gamevendor.example/";
    }

    public static String payUrl;
    public static String PAY_API_URL() {
        return isRelease ? payUrl: "https://sdkpay-test.gamevendor.example/";
    }

    public static String gameSign;

    public static String mpassportUrl  = "https://mpassportsdk.gamevendor.example/";

    public static String appsFlyerDevKey;
    public static String logReportUrl = "";


    //配置保存Key
    public static String facebookUserIdKey = "kFACEBOOK_USER_ID";
    /**
     * Preference key names; every reader and writer must use the same string, since changing one
     * leaves values stored under the old key unread.
     */
    public static String facebookTokenKey = "kFACEBOOK_TOKEN";
    public static String eyuUserIdKey = "kEYU_USER_ID";
    public static String eyuUserTokenKey = "kEYU_USER_TOKEN";
    public static String eyuUserBindStatusKey = "kEYU_USER_BINDSTATUS";
    public static String eyuFaqsStatusKey = "kEYU_FAQS_STATUS";
    public static String faqNoLoginKey = "kEYU_FAQ_NO_LOGIN";
    public static String eyuPackageAuditingStatusKey = "kEYU_PACKAGE_AUDITING_STATUS";
    public static String sharedPrefsUuidKey = "KSharedPreferences_UUID";
    public static String sharedPrefsRealGpidKey = "KSharedPreferences_REAL_GPID";
    public static String sharedPrefsLastLoginTypeKey = "KSharedPreferences_LASTLOGINTYPE";
    public static String sharedPrefsRetryCountDictKey = "KSharedPreferences_RETRYCOMSUMDICT";
    public static String bindListKey = "kbind_list";
    //全局参数
    public static String logTag = "SolmeTor";
    public static String tokenLoginType = "token";
    public static String guestLoginType = "guest";
    public static String googleLoginType = "google";
    public static String facebookLoginType = "facebook";
    public static String huaweiLoginType = "huawei";
    public static String vkontakteLoginType = "vkontakte";
    public static String twitterLoginType = "twitter";
    public static String sharedPrefsAfTagKey = "KSharedPreferences_AF_Tag";
    public static int storagePermissionRequestCode = 6666;
    //SDK接口
    public static String SDK_INIT_URL() {
        return SDK_API_URL() + "sdk/init";
    }
    public static String SDK_UPDATE_URL(){
        return SDK_API_URL() + "sdk/update";
    }

    //用户接口
    public static String USER_LOGIN_URL() {
        return USER_API_URL() + "user/login";
    }

    public static String USER_BIND_URL() {
        return USER_API_URL() + "user/bind";
    }

    public static String USER_UNBIND_URL() {
        return USER_API_URL() + "user/unbind";
    }

    public static String USER_INFO_URL() {
        return USER_API_URL() + "user/info";
    }

    public static String USER_FRIENDS_URL() {
        return USER_API_URL() + "user/friends";
    }

    public static String USER_DEL_URL() {
        return USER_API_URL() + "user/del";
    }

    public static String LOG_EVENT_URL() {
        return LOG_API_URL() + "event/log";
    }

    //上报error
    public static String LOG_EVENT_ERROR_URL() {
        return LOG_API_URL() + "event/error";
    }

    public static String LOG_ROLE_LOGIN_URL() {
        return LOG_API_URL() + "role/login";
    }

    public static String LOG_ROLE_ADD_URL() {
        return LOG_API_URL() + "role/add";
    }

    public static String LOG_ROLE_LEVEL_URL() {
        return LOG_API_URL() + "role/level";
    }

    public static String FAQ_INDEX_URL() {
        return SDK_API_URL() + "faq/index";
    }

    public static String FAQ_FAQS_URL() {
        return SDK_API_URL() + "faq/faqs";
    }

    public static String SKU_LIST_URL() {
        return PAY_API_URL() + "pay/get_item_list";
    }

    public static String SKU_INIT_URL() {
        // Same sdk/init path as SDK_INIT_URL but on the pay base, so the two reach different hosts
        // whenever those bases differ.
        return PAY_API_URL() + "sdk/init";
    }

    public static String SKU_NOTIFY_HMS_URL() {
        return PAY_API_URL() + "notify/sync/huawei";
    }

    public static String PAY_INIT_URL() {
        return PAY_API_URL() + "pay/init";
    }

    public static String PAY_ORDER_URL() {
        return PAY_API_URL() + "pay/order";
    }

    public static String PAY_NOTIFY_GOOGLE_URL() {
        return PAY_API_URL() + "notify/sync/google";
    }

    public static String PAY_CHECK_GOOGLE_URL() {
        return PAY_API_URL() + "pay/check/channel_order/google";
    }

    public static String PAY_CHECK_URL() {
        return PAY_API_URL() + "pay/check";
    }

    public static String PAY_CANCEL_URL() {
        return PAY_API_URL() + "pay/cancel";
    }

    public static String ACTIVITY_CONFIG_URL() {
        return ACTIVITY_API_URL() + "api/cms/config";
    }

    public static String PAY_FAIL_URL() {
        return PAY_API_URL() + "pay/fail";
    }
    public static String PAY_LOG_REPEAT_URL() {
        return PAY_API_URL() + "report/pay/log/repeat";
    }

    /**
     * Set from the init response; until then SolmeTorApi builds them from SDK_API_URL().
     */
    public static String privacyUrl;
    public static String protocolUrl;
    public static String loadingText = "Loading";

    /**
     * signInAction and loginAction share the value 1, so code comparing against these ints cannot
     * tell them apart.
     */
    public static int signInAction = 1;
    public static int bindAction = 2;
    public static int unbindAction = 3;
    public static int loginAction = 1;



    /**
     * Changing the flag takes effect on the next URL builder call, and for privacyUrl and
     * protocolUrl until the init response sets them.
     */
    public static void setRelease(boolean release) {
        isRelease = release;
        Log.i("game_sdk", "isRelease:"+isRelease);
    }

}
