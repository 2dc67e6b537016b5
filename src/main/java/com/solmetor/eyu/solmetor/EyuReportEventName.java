/*
 * String constants for analytics event names and payment error names: login, registration,
 * purchase, sharing, level, ad error, order consumption, SKU checks and pay channel, config,
 * callback and consume errors. The fields are public static but not final, so any code can
 * reassign a name at runtime, and every later report then uses the new value.
 */
package com.solmetor.eyu.solmetor;

public class EyuReportEventName {

    /**
     * Event name reported when a game role is created.
     */
    public static String EYU_CUSTOM_CREATE_ROLE = "custom_create_role";

    //af initfailed
    public static String EYU_AF_INIT_FAILED = "af_init_failed";
    //af 的登录
    public static String EYU_LOGIN = "af_login";
    //推广注册
    public static String EYU_COMPLETE_REGISTRATION = "af_complete_registration";
    //收入
    public static String EYU_PURCHASE = "af_purchase";
    //分享
    public static String EYU_SHARE = "af_share";
    //关卡升级
    public static String EYU_LEVEL_ACHIEVED = "af_level_achieved";

    /**
     * These custom and extra names sit alongside the af_ names. Their string values are what
     * receivers see, so renaming a field is harmless but changing a value is not.
     */
    public static String EYU_CUSTOM_PURCHASE = "custom_af_purchase";
    public static String EYU_BONUS_CLAIMED = "custom_bonus_claimed";
    public static String EYU_LOGIN_USER = "af_login_user";
    public static String EYU_INVITE = "af_invite";
    public static String EYU_BIND_ACCOUNT = "bind_account";
    //max聚合广告失败
    public static String EYU_MAX_AD_ERROR = "ad_max_qy_error";
    /**
     * Name for a failure while notifying that a purchase was consumed.
     */
    public static String EYU_ERROR_NOTIFY_GOOGLE_CONSUME = "error_notify_google_consume";
    //消单
    public static String EYU_CONSUME_PURCHASE = "consume_af_purchase";
    //断连消单
    public static String EYU_DISCONNECTED_PURCHASE = "disconnected_af_purchase";
    //sku错误
    public static String EYU_ERRORSKU_PURCHASE = "errorsku_af_purchase";
    //checksku错误
    public static String EYU_CHECKSKU_PURCHASE = "checksku_af_purchase";

    /**
     * 通道错误
     * 配置解析错误
     * 回调错误
     * 消单错误
     *
     */
    public static String PAY_CHANNEL_ERROR = "pay_channel_error";

    public static String PAY_CONFIG_ERROR = "pay_config_error";

    public static String PAY_CALLBACK_ERROR = "pay_callback_error";

    public static String PAY_CONSUME_ERROR = "pay_consume_error";


}
