/*
 * Wraps Twitter Kit sign-in. init reads the consumer key and secret from string resources, and
 * only when both are present sets up Twitter and a TwitterAuthClient, recording the result in
 * hasKey. login starts authorization, which completes only when the host activity forwards
 * onActivityResult. The session is then sent to the server as a login, bind or unbind request
 * chosen by ApiConfig.signInAction. Without keys, login, logout and onActivityResult return at
 * once.
 */
package com.solmetor.eyu.solmetor.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.LoginParmasBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;

public class TwitterLoginManager {
    public static volatile TwitterLoginManager instance = null;
    /**
     * True only when both resources exist and are non-empty; false also when reading them throws.
     */
    public boolean hasKey = false;
    /**
     * Stays null until init finds both keys; each use checks it.
     */
    public TwitterAuthClient twitterAuthClient;
    /**
     * Set by login and used later by the authorize failure and the server request, so a second
     * login replaces the caller that hears the result.
     */
    public EyuApiCallback callback;

    public static TwitterLoginManager getInstance() {
        if (instance == null) {
            synchronized (TwitterLoginManager.class) {
                if (instance == null) {
                    instance = new TwitterLoginManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        String consumerKey = "";
        String consumerSecret = "";
        try {
            consumerKey = context.getString(ResourceUtil.getStringId(context, "twitter_consumer_key"));
            consumerSecret = context.getString(ResourceUtil.getStringId(context, "twitter_consumer_secret"));
            hasKey = !TextUtils.isEmpty(consumerKey) && !TextUtils.isEmpty(consumerSecret);
        } catch (Exception ex) {
            hasKey = false;
        }
        if (!hasKey) {
            return;
        }
        if (!TextUtils.isEmpty(consumerKey)) {
            Log.i(ApiConfig.logTag, "Twitter.initialize " + consumerKey);
            // Twitter Kit is set up with debug logging. Twitter.initialize has to run before
            // TwitterAuthClient is created and before TwitterCore is used in logout, and keys
            // missing skip both.
            TwitterConfig twitterConfig = new TwitterConfig.Builder(context)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                    .debug(true)
                    .build();
            Twitter.initialize(twitterConfig);
        }
        twitterAuthClient = new TwitterAuthClient();
    }

    public boolean isHasKey() {
        return hasKey;
    }

    public void login(final Activity activity, EyuApiCallback callback) {
        // The callback is stored before the key check, so without keys login returns and the
        // callback is never called.
        this.callback = callback;
        if (!hasKey) {
            return;
        }
        if (twitterAuthClient != null) {
            twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    final TwitterSession session = result.data;
                    performLogin(session, activity);
                }

                @Override
                public void failure(TwitterException exception) {
                    exception.printStackTrace();
                    // The failure reaches the callback as an Error whose message is JSON with
                    // result 21029 and msg, the same result-field shape the purchase code parses
                    // from server errors.
                    JSONObject errorJson = new JSONObject();
                    try {
                        errorJson.put("result", ErrorConst.CODE_21029);
                        errorJson.put("msg", exception.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Error error = new Error(errorJson.toString());
                    if (TwitterLoginManager.this.callback != null) {
                        TwitterLoginManager.this.callback.EyuApiFailCallBack(error);
                    }
                }
            });
        }
    }

    /**
     * ApiConfig.signInAction picks the request: unbindAction, bindAction or loginAction. Any other value
     * sends nothing and the callback is never called.
     */
    public final void performLogin(TwitterSession session, Activity activity) {
        LoginParmasBean loginParmasBean = new LoginParmasBean();
        loginParmasBean.login_id = "" + session.getUserId();
        loginParmasBean.token = session.getAuthToken().token;
        loginParmasBean.secret = session.getAuthToken().secret;
        if (ApiConfig.signInAction == ApiConfig.unbindAction) {
            NetworkApi.networkWithUnBinding(activity, callback, ApiConfig.twitterLoginType, loginParmasBean);
        } else if (ApiConfig.signInAction == ApiConfig.bindAction) {
            NetworkApi.networkWithBinding(activity, callback, ApiConfig.twitterLoginType, loginParmasBean);
        } else if (ApiConfig.signInAction == ApiConfig.loginAction) {
            NetworkApi.networkWithLogin(activity, callback, loginParmasBean, ApiConfig.twitterLoginType);
        }
    }
    public void logout() {
        if (!hasKey) {
            return;
        }
        // Clears the stored session and cancels any authorization still under way; no server
        // request is sent.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        if (twitterAuthClient != null) {
            twitterAuthClient.cancelAuthorize();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (!hasKey) {
            return;
        }
        if (twitterAuthClient != null) {
            Log.i(ApiConfig.logTag, "mTwitterAuthClient onActivityResult " + requestCode);
            // TwitterAuthClient completes authorize only from the result passed here, so the host
            // activity must forward its onActivityResult calls.
            twitterAuthClient.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
