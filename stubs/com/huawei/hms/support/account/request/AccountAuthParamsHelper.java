// Stand-in for Huawei account sign-in's AccountAuthParamsHelper: builds AccountAuthParams.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {

    public AccountAuthParamsHelper(AccountAuthParams params) {
    }

    public AccountAuthParamsHelper setEmail() {
        return this;
    }

    public AccountAuthParamsHelper setProfile() {
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        return this;
    }

    /**
     * Returns bare params, dropping the base params and the scopes set above, unlike Huawei's
     * helper.
     */
    public AccountAuthParams createParams() {
        return new AccountAuthParams();
    }
}
