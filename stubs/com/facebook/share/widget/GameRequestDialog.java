// Stand-in for the Facebook SDK's GameRequestDialog: asks the host to send a game request (action standin.apprequest.facebook, request code 64210).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    private static final String ACTION_REQUEST = "standin.apprequest.facebook";
    /**
     * The code the project routes to FacebookInviteManager (Consts.FACEBOOK_INVITE_CODE).
     */
    private static final int REQUEST_CODE = 64210;

    public static final class Result {
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The host's answer: RESULT_OK is a sent request, anything else a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The Intent carries the request text as the "message" extra.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_REQUEST);
        intent.putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
