// Stand-in for Huawei account sign-in's AccountAuthManager: the sign-in service and reading its result.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/**
 * The sign-in screen is the host's: AccountAuthService.getSignInIntent() is an Intent with action
 * "standin.signin.huawei", and the host answers with an Intent whose extras carry the account:
 * "id" (openId and unionId), "token" (authorization code), "name" (display name).
 */
public class AccountAuthManager {
    private static final int SIGN_IN_CANCELLED = 2012;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    /** Succeeds with the account from data's extras; fails (cancelled) when data is null or has no "id". */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Task.ofFailure(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled")));
        }
        String id = data.getStringExtra("id");
        return Task.ofResult(new AuthAccount(id, id, data.getStringExtra("name"), data.getStringExtra("token")));
    }
}
