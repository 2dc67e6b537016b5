// Stand-in for Google sign-in's Auth entry point: reads the account out of the sign-in activity's result Intent.
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /**
         * The result Intent's extras are the account: "id" and "token". Without an "id" (or without
         * an Intent) the sign-in was cancelled.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            if (id == null) {
                return new GoogleSignInResult(null, new Status(Activity.RESULT_CANCELED, "sign-in cancelled"));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("token"));
            return new GoogleSignInResult(account, new Status(Activity.RESULT_OK, null));
        }
    }
}
