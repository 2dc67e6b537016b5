/*
 * Lets the user switch accounts by signing in again through one of five third-party providers.
 * onCreate finds the views and sends their taps to onClick, which maps each button id to a
 * platform number and passes it to loginWith. updateButtonLayout decides which provider rows
 * appear and how large they are. loginWith signs out of the chosen provider, sets the global
 * ApiConfig.signInAction, and starts that provider's login. Its callback handles the outcome: on
 * success it dismisses the dialog, finishes the hosting activity and forwards the result to the
 * EyuSdkManager callback; on failure it shows the server's message.
 */
package com.solmetor.eyu.solmetor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.billing.GoogleLoginManager;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.DensityUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.facebook.FacebookLogin;
import com.solmetor.eyu.solmetor.huawei.HuaweiSdkChannel;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.twitter.TwitterLoginManager;
import com.solmetor.eyu.solmetor.vk.VkLoginManager;

import org.json.JSONObject;

public class SwitchUserDialog extends Dialog implements View.OnClickListener {
    public View layout;
    public Context context;

    public TextView titleView;
    public ImageView backButton, closeButton;

    public ImageView googleButton, facebookButton, twitterButton, hmsButton, vkButton;

    /**
     * These are the provider row containers; updateButtonLayout sets their visibility and size.
     * The ImageViews above are the views that receive the taps.
     */
    public RelativeLayout hmsLayout, facebookLayout, googleLayout, twitterLayout, vkLayout;

    public SwitchUserDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "eyu_base_Dialog"));
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(ResourceUtil.getLayoutId(context, "eyu_dialog_swithuser"), null);

    }

    /**
     * Lets the anonymous callback in loginWith reach the context the dialog was built with.
     */
    public static Context contextOf(SwitchUserDialog dialog) {
        return dialog.context;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on every tap and compared with the tapped view's id.
        if (v.getId() == ResourceUtil.getId(getContext(), "eyu_iv_close")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "btnOk")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "ivFbLogin")) {
            // The casts in these branches need a dialog built with an Activity context. Any other
            // Context throws ClassCastException here.
            loginWith(0, (Activity) context);
        } else if (v.getId() == ResourceUtil.getId(getContext(), "ivGgLogin")) {
            loginWith(1, (Activity) context);
        } else if (v.getId() == ResourceUtil.getId(getContext(), "ivTwLogin")) {
            loginWith(2, (Activity) context);
        } else if (v.getId() == ResourceUtil.getId(getContext(), "ivHmsLogin")) {
            loginWith(3, (Activity) context);
        } else if (v.getId() == ResourceUtil.getId(getContext(), "ivVkLogin")) {
            loginWith(4, (Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        setCancelable(false);

        titleView = findViewById(ResourceUtil.getId(context, "eyu_center_title"));
        titleView.setText(context.getString(ResourceUtil.getStringId(context, "eyu_userswith")));
        backButton = findViewById(ResourceUtil.getId(context, "eyu_iv_back"));
        closeButton = findViewById(ResourceUtil.getId(context, "eyu_iv_close"));

        googleButton = findViewById(ResourceUtil.getId(context, "ivGgLogin"));
        facebookButton = findViewById(ResourceUtil.getId(context, "ivFbLogin"));
        twitterButton = findViewById(ResourceUtil.getId(context, "ivTwLogin"));
        twitterLayout = findViewById(ResourceUtil.getId(context, "flTwLogin"));
        vkButton = findViewById(ResourceUtil.getId(context, "ivVkLogin"));
        hmsButton = findViewById(ResourceUtil.getId(context, "ivHmsLogin"));
        hmsLayout = findViewById(ResourceUtil.getId(context, "rl_hms_Login"));
        facebookLayout = findViewById(ResourceUtil.getId(context, "rl_facebook_Login"));
        googleLayout = findViewById(ResourceUtil.getId(context, "rl_google_Login"));
        vkLayout = findViewById(ResourceUtil.getId(context, "rl_vk_Login"));


        // Only the close icon is shown in the header. Its tap goes to the first branch of onClick.
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(this);

        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        vkButton.setOnClickListener(this);

        hmsButton.setOnClickListener(this);

        // updateButtonLayout checks the Twitter key again, so the row stays hidden without a key
        // even when its flag is on.
        if (!TwitterLoginManager.getInstance().isHasKey()) {
            twitterLayout.setVisibility(View.GONE);
        }
        updateButtonLayout();
    }

    /**
     * A row is shown unless its string flag is "false" (Twitter also needs its key). With more
     * than three rows shown, every row shrinks from 65 dp to 50 dp. For example, Google,
     * Facebook, Twitter and VK enabled gives 4 rows at 50 dp each.
     */
    public final void updateButtonLayout() {
        int number = 0;
        if (isFeatureEnabled("gyoo_login_google")) {
            number++;
            googleLayout.setVisibility(View.VISIBLE);
        } else {
            googleLayout.setVisibility(View.GONE);
        }
        if (isFeatureEnabled("gyoo_login_facebook")) {
            number++;
            facebookLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }
        if (isFeatureEnabled("gyoo_login_hms")) {
            number++;
            hmsLayout.setVisibility(View.VISIBLE);
        } else {
            hmsLayout.setVisibility(View.GONE);
        }
        if (isFeatureEnabled("gyoo_login_twitter") && TwitterLoginManager.getInstance().isHasKey()) {
            number++;
            twitterLayout.setVisibility(View.VISIBLE);
        } else {
            twitterLayout.setVisibility(View.GONE);
        }
        if (isFeatureEnabled("gyoo_login_vk")) {
            number++;
            vkLayout.setVisibility(View.VISIBLE);
        } else {
            vkLayout.setVisibility(View.GONE);
        }

        // One LayoutParams object, taken from the Google row, is applied to all five rows, so they
        // all get the same size. The cast requires the rows' parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) googleLayout.getLayoutParams();
        // Hidden rows still count toward neither total. For example, with only Google, Facebook
        // and Huawei enabled, number is 3 and every row stays 65 dp.
        if (number > 3) {
            params.height = DensityUtil.dip2px(context, 50);
            params.width = DensityUtil.dip2px(context, 50);
        } else {
            params.height = DensityUtil.dip2px(context, 65);
            params.width = DensityUtil.dip2px(context, 65);
        }
        googleLayout.setLayoutParams(params);
        facebookLayout.setLayoutParams(params);
        hmsLayout.setLayoutParams(params);
        twitterLayout.setLayoutParams(params);
        vkLayout.setLayoutParams(params);
    }

    public final void loginWith(final int platformType, Activity activity) {
        // A new callback is made for each login attempt, and each provider reports back through
        // it.
        EyuApiCallback apiCallback = new EyuApiCallback() {

            @Override
            public void EyuApiFailCallBack(Error error) {
                ClientLog.showLogI("这里失败的回调:" + error.toString());
                JSONObject errorJson = new JSONObject();
                try {
                    // The error message must be JSON with a "msg" field. If it is not, the
                    // exception is printed and no toast appears. The empty object created above is
                    // always replaced or left unused.
                    errorJson = new JSONObject(error.getMessage());
                    String msg = errorJson.getString("msg");
                    EyuTool.toast(getContext(), msg, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void EyuApiSuccessCallBack(final JSONObject result) {
                ClientLog.showLogI("这里切换回调:" + result.toString());
                // The order matters: the dialog closes first, then the activity it was built on
                // finishes, and only then does the SDK-wide callback get the result.
                dismiss();
                // contextOf returns the constructor's context, and the cast again assumes it is an
                // Activity.
                if (contextOf(SwitchUserDialog.this) != null) {
                    ((Activity) contextOf(SwitchUserDialog.this)).finish();
                }
                if (EyuSdkManager.getInstance().callback != null) {
                    EyuSdkManager.getInstance().callback.EyuApiSuccessCallBack(result);
                }

            }
        };

        // 0 Facebook, 1 Google, 2 Twitter, 3 Huawei, 4 VK
        if (platformType == 0) {
            // Only the Facebook branch also clears the stored token and user id before logging
            // out.
            SPUtils.getInstance().put(ApiConfig.facebookTokenKey, "");
            SPUtils.getInstance().put(ApiConfig.facebookUserIdKey, "");
            FacebookLogin.getInstance().logout();
            // Every branch sets signInAction to loginAction before starting its login.
            ApiConfig.signInAction = ApiConfig.loginAction;
            FacebookLogin.getInstance().login(activity, apiCallback);
        } else if (platformType == 1) {
            GoogleLoginManager.getInstance().googleSignOut();
            ApiConfig.signInAction = ApiConfig.loginAction;
            GoogleLoginManager.getInstance().googleLogin(activity, apiCallback);
        } else if (platformType == 2) {
            TwitterLoginManager.getInstance().logout();
            ApiConfig.signInAction = ApiConfig.loginAction;
            TwitterLoginManager.getInstance().login(activity, apiCallback);
        } else if (platformType == 3) {
            HuaweiSdkChannel.getInstance().logout();
            ApiConfig.signInAction = ApiConfig.loginAction;
            HuaweiSdkChannel.getInstance().quickLogin(activity, apiCallback);
        } else if (platformType == 4) {
            VkLoginManager.getInstance().logout();
            ApiConfig.signInAction = ApiConfig.loginAction;
            VkLoginManager.getInstance().login(activity, apiCallback);
        } else {
            // Any number outside 0 to 4 only logs and starts no login.
            ClientLog.showLogI("error");
        }
    }

    /**
     * Returns false only when the string resource exists and equals "false" in any case. For
     * example, "FALSE" gives false, while "no" or an empty string gives true. If the lookup
     * throws, the exception is printed and the feature counts as enabled.
     */
    public final boolean isFeatureEnabled(String key) {
        try {
            String value = context.getString(ResourceUtil.getStringId(context, key));
            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("false")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
