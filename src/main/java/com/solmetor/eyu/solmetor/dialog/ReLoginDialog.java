/*
 * Shows a non-cancelable dialog with the stored user ID and a loading image that spins while the
 * dialog is visible. The constructor inflates the layout, and onCreate attaches it, looks up the
 * views and registers a dismiss listener. show() starts an endless rotation, and that dismiss
 * listener ends it. Tapping the login button reports success, with a null result, to whatever
 * callback the caller stored in the public callback field.
 */
package com.solmetor.eyu.solmetor.dialog;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.network.ApiConfig;

public class ReLoginDialog extends Dialog implements View.OnClickListener {

    /**
     * A new animator is built on every startAnimation call. The field stays null until the dialog
     * is first shown.
     */
    public ObjectAnimator rotateAnimator;

    public View layout;
    public Context context;
    public Button loginButton;
    public ImageView loadingView;
    public TextView accountNameView;
    /**
     * The caller must set this before the login button is tapped. While it is null, the tap does
     * nothing.
     */
    public EyuApiCallback callback;

    public ReLoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "eyu_base_Dialog"));
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent so that onCreate can make it the content view. Child
        // views can only be found after that.
        layout = inflater.inflate(ResourceUtil.getLayoutId(context, "eyu_activity_re_login"), null);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "eyu_iv_close"))
            dismiss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(layout);
        setCancelable(false);

        // This lookup goes through layout, and the next two go through the dialog. Both give the
        // same views, because the dialog's content is layout.
        loginButton = layout.findViewById(ResourceUtil.getId(context, "eyu_login_btnLogin"));

        accountNameView = findViewById(ResourceUtil.getId(context, "eyu_login_accountname_textview"));
        loadingView = findViewById(ResourceUtil.getId(context, "iv_loading"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback receives null, so its success handler must not read the result.
                    callback.EyuApiSuccessCallBack(null);
                }

            }
        });


        // Both a missing key and an empty stored value lead to a blank label. A stored ID of 123
        // is shown as "UID:123".
        if (!SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey).equals("")) {
            accountNameView.setText("UID:"+ SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey));
        } else {
            accountNameView.setText("");
        }

        // Stops the infinite rotation on every dismissal; without it the animator would keep
        // running on the detached view.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopAnimation();
            }
        });
    }

    @Override
    public void show() {
        // super.show() must come first: on the first show it runs onCreate, which assigns
        // loadingView, and startAnimation needs that view.
        super.show();
        startAnimation();
    }

    public void startAnimation() {
        LinearInterpolator interpolator = new LinearInterpolator();

        // Keyframes at 0, 0.5 and 1 map to 0°, 180° and 360°. With the linear interpolator and
        // 1500 ms duration, the image turns once every 1.5 s at constant speed.
        PropertyValuesHolder frameHolder = PropertyValuesHolder.ofKeyframe("rotation",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.5f, 180f),
                Keyframe.ofFloat(1f, 360f));

        rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(loadingView, frameHolder);

        // Repeats without end; only stopAnimation stops it.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setInterpolator(interpolator);
        rotateAnimator.start();
    }

    public void stopAnimation() {
        if (rotateAnimator != null) {
            // end() jumps the view to its final 360° value, which looks the same as the starting
            // angle.
            rotateAnimator.end();
        }
    }
}
