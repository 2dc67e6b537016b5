/*
 * Sends a Facebook game request and reports its outcome to an EyuApiCallback as JSON. A lazily
 * created shared instance holds the CallbackManager and GameRequestDialog. facebookInviteFriends
 * rebuilds both on every call, registers the result callback and then shows the request. The host
 * activity must pass its onActivityResult through, so the CallbackManager can deliver the result;
 * success goes to EyuApiSuccessCallBack, while cancel and error go to EyuApiFailCallBack.
 */
package com.solmetor.eyu.solmetor.ui;

import android.app.Activity;
import android.content.Intent;

import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteManager {

    public static FacebookInviteManager instance;


    /**
     * Created on the first call and returned unchanged by every later call.
     */
    public static FacebookInviteManager getInstance() {
        if (instance == null) {
            instance = new FacebookInviteManager();
        }
        return instance;
    }

    public CallbackManager callbackManager;
    public GameRequestDialog requestDialog;



    /**
     * Relies on requestDialog from facebookInviteFriends, which calls this only after registering
     * the callback, so the result is not missed.
     */
    public final void sendRequest(String message) {
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
        requestDialog.show(content);
    }

    public void facebookInviteFriends(Activity activity, String text, final EyuApiCallback callback) {
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(activity);

        FacebookCallback<GameRequestDialog.Result> facebookCallback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Success sends result as the string "1", while cancel and error send numbers,
                    // so a reader of result must not assume one type.
                    jsonObject.put("result", "1");
                    jsonObject.put("msg", "invite success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.EyuApiSuccessCallBack(jsonObject);
            }

            @Override
            public void onCancel() {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 11039);
                    jsonObject.put("msg", "Facebook邀请取消");
                    jsonObject.put("error", "Facebook Invite Cancle");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON travels as the Error's message text, so the receiver reads it back
                // through getMessage() and parses it.
                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);
            }

            @Override
            public void onError(FacebookException error) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 11038);
                    jsonObject.put("msg", "Facebook邀请失败");
                    jsonObject.put("error", "Facebook Invite Fail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Error inviteError = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(inviteError);
            }
        };

        requestDialog.registerCallback(callbackManager, facebookCallback);
        sendRequest(text);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager is only created in facebookInviteFriends, so this must not run before
        // the first invite.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
