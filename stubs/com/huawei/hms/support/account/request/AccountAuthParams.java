// Stand-in for Huawei account sign-in's AccountAuthParams: the (unused) scope of a sign-in.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
}
