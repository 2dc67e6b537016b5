/*
 * Re-login screen that shows the stored user id, spins a loading icon and decides where to go 1.5
 * seconds after creation. The login button's listener and the delayed runnable share relogPending.
 * It starts true, and a tap before the delay sets it false. The runnable then either calls
 * prepareLoginCallback or opens EyuAccountLoginActivity and finishes. onDestroy drops the pending
 * runnable and ends the animation.
 */
package com.solmetor.eyu.solmetor.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

import org.json.JSONObject;

public class EyuReLoginActivity extends BaseSupportActivity {
    public Button loginButton;
    public TextView accountNameText;
    public boolean relogPending;
    public ObjectAnimator animator;
    public ImageView loadingImage;
    /**
     * Created on the thread that constructs the activity, so the delayed runnable runs on the same
     * main thread as the click listener that writes relogPending.
     */
    public Handler countdownHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "eyu_activity_re_login"));

        loginButton = findViewById(ResourceUtil.getId(this, "eyu_login_btnLogin"));
        accountNameText = findViewById(ResourceUtil.getId(this, "eyu_login_accountname_textview"));
        loadingImage = findViewById(ResourceUtil.getId(this, "iv_loading"));

        // The listener is bound before the countdown starts, so a tap during the 1.5 s window
        // switches the runnable to the account-login path.
        bindLoginButton();
        startReloginCountdown();
        startAnimation();
    }

    public void startReloginCountdown() {
        Log.e(ApiConfig.logTag, "第一次触发----");
        relogPending = true;
        Log.i(ApiConfig.logTag, "进入relogin界面");
        countdownHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (relogPending) {
                    prepareLoginCallback();
                } else {
                    Intent intent = new Intent(EyuReLoginActivity.this, EyuAccountLoginActivity.class);
                    startActivity(intent, "back");
                    finish();
                }
            }

        }, 1500);
        // Shows "UID:" plus the stored user id, e.g. 10086 gives "UID:10086"; an empty stored id
        // leaves the text blank.
        if (!SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey).equals("")) {
            accountNameText.setText("UID:" + SPUtils.getInstance().getString(ApiConfig.eyuUserIdKey));
        } else {
            accountNameText.setText("");
        }
    }

    // 给按钮绑定登录事件
    public void bindLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relogPending = false;
            }
        });
    }

    //登录
    public final void prepareLoginCallback() {
        // The callback built here finishes the screen on success; on failure it opens the account
        // login screen, finishes this one and passes the error to SolmeTorApi.loginApiCallback.
        EyuApiCallback loginCallBack = new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject result) {
                Log.e(ApiConfig.logTag, result.toString());
                finish();
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                Log.e(ApiConfig.logTag, error.toString());
                //如果reLogin失败 则进入登录页面 打开登录界面
                Intent intent = new Intent(EyuReLoginActivity.this, EyuAccountLoginActivity.class);
                startActivity(intent, "back");
                finish();
                SolmeTorApi.loginApiCallback.EyuApiFailCallBack(error);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SolmeTorApi.eyuOnActivityResult(EyuReLoginActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks with a null token cancels the countdown if the screen closes
        // within 1.5 s, so the runnable cannot start another activity afterwards.
        countdownHandler.removeCallbacksAndMessages(null);
        stopAnimation();
    }

    // 开始加载动画
    public void startAnimation() {
        LinearInterpolator interpolator = new LinearInterpolator();  //设置属性动画的变化的频率，匀速
        // Keyframes 0°, 180° and 360° at fractions 0, 0.5 and 1 with a linear interpolator give a
        // steady turn: over the 1500 ms duration the icon reaches 180° at 750 ms and repeats
        // forever.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0.0f, 0),
                Keyframe.ofFloat(0.5f, 180),
                Keyframe.ofFloat(1f, 360));
        animator = ObjectAnimator.ofPropertyValuesHolder(loadingImage, pvhRotation);
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复次数
        animator.setDuration(1500);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    // 停止加载动画
    public void stopAnimation() {
        // end() moves the animator to its final value and stops the infinite repeat.
        if (null != animator) {
            animator.end();
        }
    }
}
