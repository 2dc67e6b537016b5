// Stand-in for the Facebook SDK's LoginManager: asks the host for an account (action standin.signin.facebook, request code 64206).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final String ACTION_SIGN_IN = "standin.signin.facebook";
    /**
     * The code the project routes to FacebookLogin's CallbackManager (Consts.FACEBOOK_REQUEST_CODE).
     */
    private static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * RESULT_OK with an "id" extra is a login with the extras' "id" and "token"; any other result
     * code is a cancel, and RESULT_OK without an "id" an error.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String id = data == null ? null : data.getStringExtra("id");
                if (id == null) {
                    callback.onError(new FacebookException("The login result carries no account"));
                    return;
                }
                AccessToken accessToken = new AccessToken(data.getStringExtra("token"), id);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
