/*
 * Holds shared constants: one-letter payment type markers, market channel names, a subscription
 * item type and request codes for activity results. The request codes other than the HMS_* ones
 * are static but not final, so any code can reassign them at run time and every reader then sees
 * the new value.
 */
package com.solmetor.eyu.solmetor.sdk.common;

public class Consts {
    public static final String SUBS_SDKPAY = "s";
    public static final String APP_SDKPAY = "a";
    public static final String MARKET_CHANNEL = "MARKET_CHANNEL";
    public static final String CHANNEL_HMS = "HUAWEI";

    public static final String CHANNEL_GOOGLE = "GOOGLE";

    public static final String PAYITEM_SUBS = "subscription";
    public static int GOOGLE_REQUEST_CODE = 1000;
    public static int GOOGLE_PAY_CODE = 2000;
    public static int GOOGLE_SUB_CODE = 3000;
    public static int FACEBOOK_REQUEST_CODE = 64206;
    public static int FACEBOOK_SHARE_CODE = 64207;
    public static int FACEBOOK_INVITE_CODE = 64210;
    public static final int HMS_LOGIN_CODE = 4001;
    public static final int HMS_PAY_CODE = 4005;
    public static final int HMS_ENVREADY_CODE = 4006;
}
