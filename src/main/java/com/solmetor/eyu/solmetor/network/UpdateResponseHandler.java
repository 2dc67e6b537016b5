/*
 * Handles the update-check response that follows init and decides whether init completes at once
 * or an update dialog comes first. The stored init response is what reaches the success callback
 * in every non-failure outcome. When a dialog is shown, completion is left to
 * UpdateDialogListener, whose cancel path makes that call. Network failure and a server error
 * result report failure instead.
 */
package com.solmetor.eyu.solmetor.network;

import android.app.Activity;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.ResponseEntity;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.http.ApiResponseFactory;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.core.base.util.ParserJsonUtils;
import com.solmetor.eyu.solmetor.dialog.UpdateDialog;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import org.json.JSONObject;

public class UpdateResponseHandler extends JsonResponseHandler {
    public final EyuApiCallback callback;
    public final Activity activity;
    public final JSONObject initResponse;

    public UpdateResponseHandler(EyuApiCallback callback, Activity activity, JSONObject initResponse) {
        this.callback = callback;
        this.activity = activity;
        this.initResponse = initResponse;
    }

    /**
     * A transport-level failure maps to CODE_11028 with its localized message, keeping the raw
     * error text as detail.
     */
    @Override
    public void onFailure(int statusCode, String error_msg) {
        ClientLog.showLogI("networkWithUpdate onFailure" + error_msg);
        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity,ErrorConst.CODE_11028),error_msg));
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        ClientLog.showLogI("networkWithUpdate", response.toString());
        try {
            ResponseEntity responseEntity = ApiResponseFactory.handleResponse(response);
            if (responseEntity.isSuccess()) {
                // Only the presence of is_force starts the update path; content and title fall
                // back to empty strings, but url is read with getString, which throws if absent
                // and lands in the catch below.
                if (ParserJsonUtils.hasAndNotNull(responseEntity.data, "is_force")) {
                    String content = "";
                    String title = "";
                    if (ParserJsonUtils.hasAndNotNull(responseEntity.data, "content")) {
                        content = responseEntity.data.getString("content");
                    }
                    if (ParserJsonUtils.hasAndNotNull(responseEntity.data, "title")) {
                        title = responseEntity.data.getString("title");
                    }
                    String url = responseEntity.data.getString("url");
                    // Only the value 1 means a forced update; 0 or any other number gives an
                    // optional one.
                    boolean isForce = responseEntity.data.getInt("is_force") == 1;

                    // An empty url leaves nothing to download, so init completes as if no update
                    // existed.
                    if (TextUtils.isEmpty(url)) {
                        callback.EyuApiSuccessCallBack(initResponse);
                    } else {
                        UpdateDialog updateDialog = new UpdateDialog(activity, content, title, isForce, new UpdateDialogListener(this, url));
                        updateDialog.show();
                    }
                } else{
                    callback.EyuApiSuccessCallBack(initResponse);
                }
            } else {
                callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(responseEntity.result, responseEntity.msg,responseEntity.msg));
            }
        } catch (Exception e) {
            // Any parsing error, including a missing url or a non-numeric is_force, is treated as
            // no update, and init still succeeds.
            callback.EyuApiSuccessCallBack(initResponse);
        }
    }
}
