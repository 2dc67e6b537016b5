// Stand-in for the Twitter Kit's TwitterAuthClient: asks the host for an account (action standin.signin.twitter, request code 140).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final String ACTION_SIGN_IN = "standin.signin.twitter";
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    /**
     * RESULT_OK with an "id" extra is a session with the extras' "id", "token" and "secret"; any
     * other answer fails the authorization. Other request codes are not ours.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        String id = data == null ? null : data.getStringExtra("id");
        if (resultCode != Activity.RESULT_OK || id == null) {
            callback.failure(new TwitterException("Twitter sign-in cancelled"));
            return;
        }
        TwitterSession session = new TwitterSession(id,
                new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
