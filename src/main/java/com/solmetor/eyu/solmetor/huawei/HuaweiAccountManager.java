/*
 * Signs the user in to a Huawei account through HMS and sends the resulting openId and
 * authorization code to the backend with the Huawei login type. init builds the static
 * AccountAuthService. login launches the sign-in screen, and its result comes back only when the
 * host forwards it to onActivityResult. quickLogin tries a silent sign-in first and falls back to
 * login. Every successful path ends in handlerResult. The callback field is shared state: each
 * login or quickLogin call replaces the callback kept by the one before, and results are reported
 * to the latest caller.
 */
package com.solmetor.eyu.solmetor.huawei;

import android.app.Activity;
import android.content.Intent;

import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.LoginParmasBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.sdk.common.Consts;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class HuaweiAccountManager {
    public static HuaweiAccountManager sInstance;
    /**
     * Static and shared by every caller; it stays null until init runs, which login does lazily.
     */
    public static AccountAuthService authService;
    /**
     * Read by onActivityResult and handlerResult. While it is null, a successful sign-in is logged
     * but not sent to the backend, and a failure is not reported.
     */
    public EyuApiCallback callback;
    public static String TAG= "HuaweiAccountManager";

    /**
     * Lazy double-checked creation that locks on HuaweiSdkChannel.class, the same monitor
     * HuaweiSdkChannel.getInstance uses.
     */
    public static HuaweiAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (HuaweiSdkChannel.class) {
                if (sInstance == null) {
                    sInstance = new HuaweiAccountManager();
                }
            }
        }
        return sInstance;
    }


    public void init(Activity activity) {
        // Asks for email, profile and a server authorization code on top of the default
        // parameters; the authorization code becomes the token sent by handlerResult.
        AccountAuthParams authParam =
                new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                        .setEmail()
                        .setProfile()
                        .setAuthorizationCode()
                        .createParams();
        authService = AccountAuthManager.getService(activity, authParam);
    }

    /**
     * The callback is stored before any check, so it is replaced even when no sign-in screen can
     * be started.
     */
    public void login(Activity activity, EyuApiCallback eyuApiCallback) {
        callback = eyuApiCallback;
        if (authService != null) {
            activity.startActivityForResult(authService.getSignInIntent(), Consts.HMS_LOGIN_CODE);
        } else {
            // Lazy fallback for callers that never ran init (for example when onCreate was
            // skipped); if the service still cannot be built, nothing starts and the callback is
            // never called.
            init(activity);
            if (authService != null) {
                activity.startActivityForResult(authService.getSignInIntent(), Consts.HMS_LOGIN_CODE);
            }
        }

    }

    /**
     * Both listeners are empty, so the sign-out outcome is not reported, and the stored callback
     * is kept.
     */
    public void logout() {
        if (authService != null) {
            authService.signOut()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }

    /**
     * Only the request code is checked; resultCode is ignored and success is judged from the task
     * parsed out of the intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Consts.HMS_LOGIN_CODE) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                // Logs only whether the code exists, never its value.
                ClientLog.showLogI(TAG,"serverAuthCode present:"+(authAccount.getAuthorizationCode() != null));
                handlerResult(authAccount);
            } else {
                // The failure exception is cast to ApiException to read its status code; that code
                // also goes into the Error passed to the callback.
                ClientLog.showLogE(TAG,"sign in failed:" + ((ApiException) authAccountTask.getException()).getStatusCode());
                if (callback != null) {
                    Error error = new Error("sign in failed:" + ((ApiException) authAccountTask.getException()).getStatusCode());
                    callback.EyuApiFailCallBack(error);
                }
            }
        }
    }

    /**
     * Only openId (as login_id) and authorizationCode (as token) reach the backend. The other
     * fields are only logged, and the tokens are logged by presence only. The request uses
     * SolmeTorApi.gameActivity, not the activity that started the sign-in.
     */
    public void handlerResult(AuthAccount authAccount) {
        String openId = authAccount.getOpenId();
        int accountFlag = authAccount.getAccountFlag();
        String accessToken = authAccount.getAccessToken();
        String displayName = authAccount.getDisplayName();
        String unionId = authAccount.getUnionId();
        String idToken = authAccount.getIdToken();
        String authorizationCode = authAccount.getAuthorizationCode();
        ClientLog.showLogI(TAG,"openId:"+openId);
        ClientLog.showLogI(TAG,"accountFlag:"+accountFlag);
        ClientLog.showLogI(TAG,"accessToken present:"+(accessToken != null));
        ClientLog.showLogI(TAG,"displayName:"+displayName);
        ClientLog.showLogI(TAG,"unionId:"+unionId);
        ClientLog.showLogI(TAG,"idToken present:"+(idToken != null));
        ClientLog.showLogI(TAG,"authorizationCode present:"+(authorizationCode != null));
        LoginParmasBean loginParmasBean = new LoginParmasBean();
        loginParmasBean.login_id = openId;
        loginParmasBean.token = authorizationCode;
        if (callback != null)
            NetworkApi.updateUserInfo(SolmeTorApi.gameActivity, callback,ApiConfig.huaweiLoginType, loginParmasBean);

    }

    /**
     * On success the account goes straight to handlerResult. Only an ApiException failure falls
     * back to the interactive login; any other exception ends the flow without calling the
     * callback.
     */
    public void quickLogin(Activity activity, EyuApiCallback eyuApiCallback) {
        callback = eyuApiCallback;
        if (authService != null) {
            authService.silentSignIn()
                    .addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
                        @Override
                        public void onSuccess(AuthAccount authAccount) {
                            handlerResult(authAccount);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof ApiException) {
                        login(activity, eyuApiCallback);
                    }
                }
            });
        } else {
            // Without a service, login builds one through init before showing the sign-in screen.
            login(activity, eyuApiCallback);
        }

    }

}
