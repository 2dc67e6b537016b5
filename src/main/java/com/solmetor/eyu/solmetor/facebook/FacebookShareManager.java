/*
 * Shares a link to the Facebook feed and reports the outcome through an EyuApiCallback. Each
 * shareWithContent call rebuilds the CallbackManager and ShareDialog. It stores the quote, url and
 * callback on the shared instance, then shows the dialog if link content can be shown. The host
 * activity must forward activity results to onResponseActivityResult so the CallbackManager can
 * reach the registered callback. On success the stored quote and url go to
 * NetworkApi.networkWithShare; cancel or error fails the callback with a JSON error.
 */
package com.solmetor.eyu.solmetor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareManager {


    public CallbackManager callbackManager;
    public static FacebookShareManager instance;
    public ShareDialog shareDialog;
    public EyuApiCallback shareCallback;
    /**
     * Stored because onSuccess runs later and must send the shared quote and url to the backend.
     */
    public String shareQuote, shareUrl;

    public static FacebookShareManager getInstance() {
        if (instance == null) {
            instance = new FacebookShareManager();
        }
        return instance;
    }

    //    分享回调
    public void initFacebookShare(Activity activity) {
        // A new manager is created on each init, so activity results go only to the dialog made
        // for the current share.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        FacebookCallback<Sharer.Result> shareResult = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Reads the fields when the callback runs, so it reports the values from the
                // latest shareWithContent.
                NetworkApi.networkWithShare(activity, shareQuote, shareUrl, shareCallback);
            }

            @Override
            public void onCancel() {

                JSONObject returnError = new JSONObject();
                try {
                    // Cancel and error both use result 11033 and differ only in msg; error also
                    // adds an "error" entry with the exception text.
                    returnError.put("result", 11033);
                    returnError.put("msg", "Facebook Share Cancel");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(returnError.toString());
                shareCallback.EyuApiFailCallBack(error);
            }

            @Override
            public void onError(FacebookException error) {

                JSONObject returnError = new JSONObject();
                try {
                    returnError.put("result", 11033);
                    returnError.put("msg", "Facebook Share Error");
                    returnError.put("error", error.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error myError = new Error(returnError.toString());
                shareCallback.EyuApiFailCallBack(myError);

            }
        };
        shareDialog.registerCallback(callbackManager, shareResult);
    }


    public void onResponseActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Stays null until the first share, so activity results that arrive earlier are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }


    //    发送分享消息
    public void shareWithContent(Activity activity, String quote, String url, EyuApiCallback callback) {
        initFacebookShare(activity);
        this.shareCallback = callback;
        this.shareQuote = quote;
        this.shareUrl = url;
        // When this is false, no dialog is shown and the callback is never called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(quote)
                    .setContentUrl(Uri.parse(url))
                    .build();
            // FEED mode shows the link in the feed dialog; the outcome comes back through
            // onResponseActivityResult.
            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        }
    }


}
