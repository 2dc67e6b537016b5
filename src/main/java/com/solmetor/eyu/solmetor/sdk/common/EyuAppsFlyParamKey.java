/*
 * Holds two parameter key names and one status value. "Non-organic" has a capital N and a hyphen,
 * so any comparison must use that exact form.
 */
package com.solmetor.eyu.solmetor.sdk.common;

public class EyuAppsFlyParamKey {
    public static final String KEY_AF_STATUS = "af_status";
    public static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";
    public static final String NON_ORGANIC = "Non-organic";
}
