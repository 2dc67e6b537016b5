// Stand-in for Huawei account sign-in's AuthAccount: the account the host's sign-in screen handed back.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String openId;
    private final String unionId;
    private final String displayName;
    private final String authorizationCode;

    public AuthAccount(String openId, String unionId, String displayName, String authorizationCode) {
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.authorizationCode = authorizationCode;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /** The stand-in gives no access token. */
    public String getAccessToken() {
        return null;
    }

    /** The stand-in gives no ID token. */
    public String getIdToken() {
        return null;
    }

    public int getAccountFlag() {
        return 0;
    }
}
