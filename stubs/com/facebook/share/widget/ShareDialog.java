// Stand-in for the Facebook SDK's ShareDialog: asks the host to share (action standin.share.facebook, request code 64207).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String ACTION_SHARE = "standin.share.facebook";
    /**
     * The code the project routes to FacebookShareManager (Consts.FACEBOOK_SHARE_CODE).
     */
    private static final int REQUEST_CODE = 64207;

    public enum Mode {
        FEED
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The host's answer: RESULT_OK is a share, anything else a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The host can always be asked.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /**
     * The Intent carries the content as "quote" and "url" extras.
     */
    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("quote", content.getQuote());
        intent.putExtra("url", String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
