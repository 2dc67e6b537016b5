// Stand-in for Huawei account sign-in's AccountAuthService: sign-in goes through the host's screen.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    private static final int SIGN_IN_REQUIRED = 2002;

    public Intent getSignInIntent() {
        return new Intent("standin.signin.huawei");
    }

    /** Keeps no account: always fails, so the caller falls back to the sign-in screen. */
    public Task<AuthAccount> silentSignIn() {
        return Task.ofFailure(new ApiException(new Status(SIGN_IN_REQUIRED, "sign in required")));
    }

    public Task<Void> signOut() {
        return Task.ofResult(null);
    }
}
