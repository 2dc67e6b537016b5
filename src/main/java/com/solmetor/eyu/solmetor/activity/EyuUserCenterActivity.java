/*
 * A user-center screen that shows the player's UID, an icon and label for the last stored login
 * type, and entries for binding, switching account, two FAQ pages, privacy and protocol links.
 * onCreate looks up every view by resource name through ResourceUtil and reads shared preferences
 * to pick the login icon and to show or hide the FAQ entries. onCreate also sets the static
 * EyuHeader.isCenterActivityshow flag and saves the static VK launcher before VkLoginManager is
 * attached, and onDestroy undoes both and dismisses any open dialog. All clicks go through one
 * throttled onClick, and activity results are forwarded to SolmeTorApi.
 */
package com.solmetor.eyu.solmetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.vk.VkLoginManager;
import com.solmetor.eyu.solmetor.dialog.BindUserDialog;
import com.solmetor.eyu.solmetor.dialog.SwitchUserRemindDialog;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.vk.api.sdk.auth.VKScope;

import java.util.Collection;

/**
 * Description: 用户中心界面
 */
public class EyuUserCenterActivity extends BaseSupportActivity implements View.OnClickListener {

    public ImageView backButton;
    public ImageView closeButton;
    public TextView titleView;
    public ImageView loginTypeIcon;
    public TextView versionView;
    public TextView userIdView;
    public TextView userNameView;
    public LinearLayout userBindLayout;
    public LinearLayout userSwitchLayout;
    public LinearLayout faqLayout;
    public LinearLayout faqsLayout;
    public LinearLayout privacyLayout;
    public LinearLayout protocolLayout;
    /**
     * Time in milliseconds of the last click that was acted on; starting at 0 lets the first click
     * through.
     */
    public long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "eyu_user_center"));
        backButton = findViewById(ResourceUtil.getId(this, "eyu_iv_back"));
        closeButton = findViewById(ResourceUtil.getId(this, "eyu_iv_close"));
        loginTypeIcon = findViewById(ResourceUtil.getId(this, "ivImg"));
        titleView = findViewById(ResourceUtil.getId(this, "eyu_center_title"));
        titleView.setText("                    ");
        versionView = findViewById(ResourceUtil.getId(this, "tvVer"));
        userIdView = findViewById(ResourceUtil.getId(this, "tvUserId"));
        userNameView = findViewById(ResourceUtil.getId(this, "tvUserName"));
        userBindLayout = findViewById(ResourceUtil.getId(this, "llUserBind"));
        userSwitchLayout = findViewById(ResourceUtil.getId(this, "llUserSwith"));
        faqLayout = findViewById(ResourceUtil.getId(this, "llFaq"));
        faqsLayout = findViewById(ResourceUtil.getId(this, "llFaqs"));

        privacyLayout = findViewById(ResourceUtil.getId(this, "llPrivacy"));
        protocolLayout = findViewById(ResourceUtil.getId(this, "llProtocol"));

        backButton.setOnClickListener(this);
        userBindLayout.setOnClickListener(this);
        userSwitchLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        faqsLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);

        closeButton.setVisibility(View.GONE);

        userIdView.setText("UID : " + EyuTool.getUserLoginName());
        // With nothing stored, the guest type is used, so the guest icon is shown and the label
        // starts with the guest type in upper case.
        String oldLoginType = SPUtils.getInstance().getString(ApiConfig.sharedPrefsLastLoginTypeKey);
        if (TextUtils.isEmpty(oldLoginType)) {
            oldLoginType = ApiConfig.guestLoginType;
        }

        if (ApiConfig.facebookLoginType.equals(oldLoginType)) {
            loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(this, "eyu_iv_fb_login"));
        } else if (ApiConfig.googleLoginType.equals(oldLoginType)) {
            loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(this, "eyu_iv_google_login"));
        } else if (ApiConfig.twitterLoginType.equals(oldLoginType)) {
            loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(this, "eyu_iv_twitter_login"));
        } else {
            loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(this, "eyu_iv_guest_login"));
        }
        // The label is the stored login type upper-cased, then " : ", then the same login name
        // used for the UID line.
        userNameView.setText(oldLoginType.toUpperCase() + " : " + EyuTool.getUserLoginName());
        // Long-pressing the title turns on debug logging through the static GYooLog.isDebug, which
        // nothing here turns off again, and shows the SDK version string; returning false leaves
        // the long press unconsumed.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GYooLog.isDebug = true;
                GYooLog.i("test log print start");
                versionView.setVisibility(View.VISIBLE);
                versionView.setText("sdkVersion:" + EyuUserCenterActivity.this.getString(ResourceUtil.getStringId(EyuUserCenterActivity.this, "sdk_version")));
                return false;
            }
        });

        // Static flag that is true only while this screen exists; onDestroy sets it back to false.
        EyuHeader.isCenterActivityshow = true;


        //根据开关显示FAQS入口
        if (SPUtils.getInstance().getBoolean(ApiConfig.eyuFaqsStatusKey, false)) {
            // The FAQS entry appears only when its preference is stored as true; a missing key
            // reads as false and hides it.
            faqsLayout.setVisibility(View.VISIBLE);
        } else {
            faqsLayout.setVisibility(View.GONE);
        }

        //隐藏原本的faq
        if (SPUtils.getInstance().getBoolean(ApiConfig.eyuPackageAuditingStatusKey, false)) {
            // A true auditing flag hides the original FAQ entry; a missing key reads as false, so
            // the entry stays visible.
            faqLayout.setVisibility(View.GONE);
        } else {
            faqLayout.setVisibility(View.VISIBLE);
        }

        // VK's launcher is this screen's while it shows; the one it replaces is given back in onDestroy.
        previousVkLauncher = VkLoginManager.vkLoginLauncher;
        // Runs after the current launcher has been saved, so previousVkLauncher holds the value
        // from before this screen.
        VkLoginManager.getInstance().onCreate(this);
    }

    @Override
    public void onClick(View v) {

        // Throttle shared by every button: clicks are ignored for 2000 ms after the last accepted
        // one, e.g. accepted at t=1000, ignored at t=2500, accepted at t=3000. Ignored clicks do
        // not move lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        if (v.getId() == ResourceUtil.getId(this, "eyu_iv_back")) {
            this.finish();
        } else if (v.getId() == ResourceUtil.getId(this, "llUserBind")) {
            // Each dialog is built on first use and then reused; the isShowing check avoids
            // calling show on a dialog that is already up.
            if (null == bindDialog) {
                bindDialog = new BindUserDialog(this);
            }

            if (!bindDialog.isShowing()) {
                bindDialog.show();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "llUserSwith")) {
            if (null == switchDialog) {
                switchDialog = new SwitchUserRemindDialog(this);
            }

            if (!switchDialog.isShowing()) {
                switchDialog.show();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "llFaq")) {
            // Without a userBean, role id, role name and server id are passed as empty strings;
            // the language comes from the system either way.
            if (EyuSdkManager.getInstance().userBean != null) {
                SolmeTorApi.openFAQPage(this, EyuSdkManager.getInstance().userBean.role_id, EyuSdkManager.getInstance().userBean.role_name, EyuSdkManager.getInstance().userBean.server_id, EyuTool.getSystemLanguage(), false);
            } else {
                SolmeTorApi.openFAQPage(this, "", "", "", EyuTool.getSystemLanguage(), false);
            }

        } else if (v.getId() == ResourceUtil.getId(this, "llFaqs")) {
            if (EyuSdkManager.getInstance().userBean != null) {
                SolmeTorApi.openFAQSCenter(this, EyuSdkManager.getInstance().userBean.role_id, EyuSdkManager.getInstance().userBean.role_name, EyuSdkManager.getInstance().userBean.server_id, EyuTool.getSystemLanguage(), false);
            } else {
                SolmeTorApi.openFAQSCenter(this, "", "", "", EyuTool.getSystemLanguage(), false);
            }

        } else if (v.getId() == ResourceUtil.getId(this, "llPrivacy")) {
            SolmeTorApi.openPurposeUrl(this, SolmeTorApi.getPrivacyUrl(), false);

        } else if (v.getId() == ResourceUtil.getId(this, "llProtocol")) {
            SolmeTorApi.openPurposeUrl(this, SolmeTorApi.getProtocolUrl(), false);

        }
    }

    /**
     * Both dialogs are created lazily in onClick and stay null until their entry is first tapped.
     */
    public SwitchUserRemindDialog switchDialog;
    public BindUserDialog bindDialog;
    /**
     * The static VK launcher as it was before this screen's onCreate, written back in onDestroy.
     */
    public ActivityResultLauncher<Collection<VKScope>> previousVkLauncher;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EyuHeader.isCenterActivityshow = false;
        // Restores the static launcher so it stops pointing at this destroyed activity.
        VkLoginManager.vkLoginLauncher = previousVkLauncher;
        if (switchDialog != null) {
            switchDialog.dismiss();
        }
        if (bindDialog != null) {
            bindDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches SolmeTorApi after the framework's own handling, whatever the
        // request code.
        SolmeTorApi.eyuOnActivityResult(this, requestCode, resultCode, data);
    }
}
