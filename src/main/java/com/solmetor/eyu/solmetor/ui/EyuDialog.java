/*
 * Shows a modal loading dialog with a spinning icon and an optional message, with its style,
 * layout and views looked up by name through ResourceUtil. The constructor stores the message,
 * onCreate inflates the views and hides the text when there is no message, and show starts an
 * endless rotation that the dismiss listener ends.
 */
package com.solmetor.eyu.solmetor.ui;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

public class EyuDialog extends Dialog {
    public ObjectAnimator rotationAnimator;
    public ImageView loadingIcon;
    public TextView messageView;
    public String message;
    public Context context;
    public EyuDialog(Context context,String message,boolean isCancelable) {
        super(context, ResourceUtil.getStyleId(context,"eyu_base_Dialog"));
        this.message = message;
        this.context = context;
        // One flag drives both touch-outside and back-key cancelling, so the dialog is either
        // fully cancelable or not at all.
        this.setCanceledOnTouchOutside(isCancelable);
        this.setCancelable(isCancelable);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context,"eyu_alert"));


        loadingIcon = findViewById(ResourceUtil.getId(context,"iv_loading"));
        messageView = findViewById(ResourceUtil.getId(context,"tvMsg"));

        // TextUtils.isEmpty treats null and "" alike, and GONE removes the text view from the
        // layout instead of leaving blank space.
        if(TextUtils.isEmpty(message)){
            messageView.setVisibility(View.GONE);
        }else{
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopAnimation();
            }
        });
    }
    @Override
    public void show() {
        // super.show() must come first: the first show runs onCreate, which assigns loadingIcon,
        // so starting earlier would animate an unassigned view.
        super.show();
        startAnimation();
    }
    public void startAnimation(){
        LinearInterpolator interpolator = new LinearInterpolator();
        // Keyframes of 0, 180 and 360 degrees at fractions 0, 0.5 and 1 over 1500 ms with a linear
        // interpolator give a steady 240 degrees per second, so at 750 ms the icon sits at 180.
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe("rotation", Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.5f, 180), Keyframe.ofFloat(1, 360));
        rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(loadingIcon, rotationHolder);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setDuration(1500);
        rotationAnimator.setInterpolator(interpolator);
        rotationAnimator.start();
    }
    public void stopAnimation(){
        if(rotationAnimator != null){
            // The null check covers a dismiss before any show; end() leaves the icon at 360
            // degrees, which looks the same as 0.
            rotationAnimator.end();
        }
    }
}
