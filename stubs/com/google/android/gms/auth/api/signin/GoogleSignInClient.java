// Stand-in for Google sign-in's GoogleSignInClient: its sign-in Intent asks the host for an account (action standin.signin.google).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "standin.signin.google";

    /**
     * The caller starts it for a result; the host answers with the account in the extras.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * No session is kept here: each sign-in asks the host again.
     */
    public void signOut() {
    }
}
