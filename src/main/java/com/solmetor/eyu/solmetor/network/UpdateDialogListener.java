/*
 * Connects the update dialog's two buttons to the update flow. Update opens the download URL
 * through EyuTool with the handler's activity and prints any exception. Cancel resumes init by
 * passing the handler's stored init response to its success callback.
 */
package com.solmetor.eyu.solmetor.network;

import android.view.View;

import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.dialog.UpdateDialog;

public class UpdateDialogListener implements UpdateDialog.UpdateListener {

    public final UpdateResponseHandler handler;
    public final String url;

    public UpdateDialogListener(UpdateResponseHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void onUpdate(View updateDialog) {
        try{
            EyuTool.downloadwebview(handler.activity,url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCancle(View updateDialog) {
        handler.callback.EyuApiSuccessCallBack(handler.initResponse);
    }
}
