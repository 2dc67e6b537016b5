/*
 * Runs Google sign-in for the SDK and passes the signed-in account to the backend. googleLoginInit
 * builds a GoogleSignInClient that asks for email and an ID token for the client id in the string
 * resource "google_client_id". googleLogin stores the caller's callback and starts the sign-in
 * intent. The host activity must forward its result to eyuGoogleSignInOnActivityResult, which
 * passes the parsed result and the stored callback to handleSignInResult. That method either sends
 * the account id and token to NetworkApi or fails the callback with a JSON error. All state lives
 * on one shared instance, so googleLoginInit must run before googleLogin.
 */
package com.solmetor.eyu.solmetor.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.LoginParmasBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.sdk.common.Consts;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginManager {
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built object.
     */
    public volatile static GoogleLoginManager instance;
    /**
     * Set only by googleLoginInit, and only when the client id is non-empty; googleSignOut checks
     * it for null.
     */
    public GoogleSignInClient googleSignInClient;
    /**
     * Holds the callback from the latest googleLogin, so a second login before the first result
     * arrives sends both results to the second caller.
     */
    public EyuApiCallback signInCallback;


    public static GoogleLoginManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GoogleLoginManager.class) {
                if (instance == null) {
                    instance = new GoogleLoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * Routes a successful sign-in by ApiConfig.signInAction: unbindAction, bindAction or loginAction. Any
     * other value fails with CODE_11026. A failed result reports CODE_11027, and a null result
     * reports CODE_11037.
     */
    public final void handleSignInResult(GoogleSignInResult result, EyuApiCallback callback, Activity activity) {

        // Each failure branch puts {"result": code, "msg": text} into the message of an Error, so
        // callers parse the message to read the code.
        JSONObject returnError = null;

        if (result != null) {
            if (result.isSuccess()) {
                // The ID token is present only because googleLoginInit asked for it with
                // requestIdToken.
                GoogleSignInAccount account = result.getSignInAccount();
                LoginParmasBean parmas = new LoginParmasBean();
                parmas.login_id = account.getId();
                parmas.token = account.getIdToken();
                // Compares with == against the shared static signInAction, which must be set
                // before the sign-in flow starts.
                if (ApiConfig.signInAction == ApiConfig.unbindAction) {
                    NetworkApi.networkWithUnBinding(activity, callback, ApiConfig.googleLoginType, parmas);
                } else if (ApiConfig.signInAction == ApiConfig.bindAction) {
                    NetworkApi.networkWithBinding(activity, callback, ApiConfig.googleLoginType, parmas);
                } else if (ApiConfig.signInAction == ApiConfig.loginAction) {
                    NetworkApi.networkWithLogin(activity, callback, parmas, ApiConfig.googleLoginType);
                } else {

                    try {
                        returnError = new JSONObject();
                        returnError.put("result", ErrorConst.CODE_11026);
                        returnError.put("msg", ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11026));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback.EyuApiFailCallBack(new Error(returnError.toString()));

                }

            } else {
                //fail
                try {
                    returnError = new JSONObject();
                    returnError.put("result", ErrorConst.CODE_11027);
                    // The 11027 message is a format template that takes the Google status code
                    // first and the status message second.
                    returnError.put("msg", String.format(ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11027), result.getStatus().getStatusCode(), result.getStatus().getStatusMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.EyuApiFailCallBack(new Error(returnError.toString()));
            }
        } else {

            try {
                returnError = new JSONObject();
                returnError.put("result", ErrorConst.CODE_11037);
                returnError.put("msg", ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11037));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            callback.EyuApiFailCallBack(new Error(returnError.toString()));


        }
    }

    /**
     * resultCode is not checked; success is judged only from the parsed result.
     */
    public void eyuGoogleSignInOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode == Consts.GOOGLE_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result, signInCallback, activity);
        }
    }


    /**
     * Precondition: googleLoginInit must already have set googleSignInClient on the shared
     * instance.
     */
    public void googleLogin(Activity activity, EyuApiCallback eyuApiCallback) {
        this.signInCallback = eyuApiCallback;
        // The resource id is looked up by name at runtime; an empty value throws instead of
        // starting the flow.
        if (TextUtils.isEmpty(activity.getString(ResourceUtil.getStringId(activity, "google_client_id")))) {
            throw new IllegalStateException("google_client_id不存在,请查看接入文档");
        } else {
            // This request code must match the check in eyuGoogleSignInOnActivityResult, or the
            // result is ignored there.
            activity.startActivityForResult(getInstance().googleSignInClient.getSignInIntent(), Consts.GOOGLE_REQUEST_CODE);
        }
    }

    public void googleLoginInit(Activity activity) {
        String serverClientId = null;
        try {
            // A failed lookup is rethrown as IllegalStateException; an empty value leaves the
            // client unset without any error.
            serverClientId = activity.getString(ResourceUtil.getStringId(activity, "google_client_id"));
        } catch (Exception e) {
            throw new IllegalStateException("google_client_id 不存在,请查看接入文档");
        }

        if (!TextUtils.isEmpty(serverClientId)) {

            // DEFAULT_SIGN_IN asks for the basic profile and id, and requestIdToken makes the
            // token available for the backend.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(serverClientId)
                    .build();

            getInstance().googleSignInClient = GoogleSignIn.getClient(activity, gso);
        }

    }

    /**
     * Clears only the Google session; signInCallback and the backend state are left as they are.
     */
    public void googleSignOut() {
        if (getInstance().googleSignInClient != null) {
            getInstance().googleSignInClient.signOut();
        }
    }

}
