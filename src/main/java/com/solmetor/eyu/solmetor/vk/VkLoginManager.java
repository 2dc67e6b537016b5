/*
 * Wraps VK sign-in through SuperappKit behind one shared instance. Calls must come in order.
 * init(Application) reads the client secret, app id and legal links from string resources and
 * initialises SuperappKit. onCreate(activity) then registers the static result launcher. login
 * stores the caller's callback and launches the auth flow. The result handler sends a successful
 * token and user id to NetworkApi.updateUserInfo as a VK login, or reports a failure through the
 * stored callback. Each step does nothing while initialized is false.
 */
package com.solmetor.eyu.solmetor.vk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import com.solmetor.eyu.solmetor.base.BaseRecord;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.LoginParmasBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.AppInfo;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.auth.main.VkClientLibverifyInfo;
import com.vk.auth.main.VkClientUiInfo;
import com.vk.superapp.SuperappKit;
import com.vk.superapp.SuperappKitConfig;
import com.vk.superapp.core.SuperappConfig;

import java.util.ArrayList;
import java.util.Collection;

/**
 * VK sign-in through SuperappKit.
 */
public class VkLoginManager extends BaseRecord {

    public static ActivityResultLauncher<Collection<VKScope>> vkLoginLauncher;

    public static boolean initialized;

    public EyuApiCallback callback;

    public static VkLoginManager instance;

    /**
     * Lazily creates the shared instance, testing for null again inside the class lock after the
     * first unlocked check.
     */
    public static VkLoginManager getInstance() {
        if (instance == null) {
            synchronized (VkLoginManager.class) {
                if (instance == null) {
                    instance = new VkLoginManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        if (isVkAvailable()) {
            // Checked only once the SDK class is present; repeat calls after a successful set-up
            // return at once.
            if (initialized) {
                return;
            }
            String clientSecret = application.getString(ResourceUtil.getStringId(application, "vk_client_secret"));
            String appId = application.getString(ResourceUtil.getStringId(application, "vk_client_appId"));
            String userAgreementUrl = application.getString(ResourceUtil.getStringId(application, "vk_client_user_agreement"));
            String privacyPolicyUrl = application.getString(ResourceUtil.getStringId(application, "vk_client_privacy_policy"));
            // A missing secret or app id leaves initialized false, so onCreate, login and logout
            // all stay no-ops.
            if (TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(appId)) {
                return;
            }
            initialized = true;
            String applicationName = AppInfo.getAppName(application, application.getPackageName());

            // The version code is passed as a string; the privacy-policy URL below fills both the
            // second and third legal-link slots.
            SuperappConfig.AppInfo appInfo = new SuperappConfig.AppInfo(applicationName, appId, String.valueOf(AppInfo.getVersionCode(application)), null, null);
            SuperappKit.init(new SuperappKitConfig.Builder(application)
                    .setAuthModelData(clientSecret, VkClientLibverifyInfo.Companion.disabled())
                    .setAuthUiManagerData(new VkClientUiInfo(AppInfo.getAppIcon(application, application.getPackageName()), applicationName), false).setLegalInfoLinks(userAgreementUrl, privacyPolicyUrl, privacyPolicyUrl)
                    .setApplicationInfo(appInfo).setUseCodeFlow(true).build());
        }
    }

    public boolean isVkAvailable() {
        boolean available = true;
        try {
            // Probing by class name tells whether the SuperappKit library is on the classpath; any
            // exception counts as unavailable.
            Class.forName("com.vk.superapp.SuperappKit");
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    public void login(Activity activity, EyuApiCallback callback) {
        // Unless init and onCreate have both run, nothing is launched and the callback is never
        // invoked; each call replaces the stored callback.
        if (initialized && vkLoginLauncher != null) {
            this.callback = callback;
            ArrayList<VKScope> list = new ArrayList<>();
            list.add(VKScope.WALL);
            list.add(VKScope.PHOTOS);
            vkLoginLauncher.launch(list);
        }
    }

    public void logout() {
        if (initialized) {
            if (VK.isLoggedIn()) {
                VK.logout();
            }
        }
    }

    public void onCreate(final Activity activity) {
        if (initialized) {
            // The cast requires a ComponentActivity; each call replaces the static launcher, so
            // login uses the registration made by the activity passed here last.
            vkLoginLauncher = VK.login((ComponentActivity) activity, result -> {
                if (result instanceof VKAuthenticationResult.Success) {
                    VKAccessToken accessToken = ((VKAuthenticationResult.Success) result).getToken();
                    String token = accessToken.getAccessToken();
                    String uid = accessToken.getUserId().toString();
                    ClientLog.showLogI("userid:" + uid);
                    LoginParmasBean bean = new LoginParmasBean();
                    bean.login_id = uid;
                    bean.token = token;
                    // With no stored callback, the token is dropped and no server update is made.
                    if (callback != null) {
                        NetworkApi.updateUserInfo(activity, callback, ApiConfig.vkontakteLoginType, bean);
                    }
                } else if (result instanceof VKAuthenticationResult.Failed) {
                    VKAuthException exception = ((VKAuthenticationResult.Failed) result).getException();
                    ClientLog.showLogI("exception:" + exception.getAuthError());
                    if (callback != null) {
                        // The failure becomes an Error whose message is "sign in failed:" followed
                        // by the auth error; result types other than Success and Failed are
                        // ignored.
                        Error error = new Error("sign in failed:" + exception.getAuthError());
                        callback.EyuApiFailCallBack(error);
                    }
                }
            });
        }
    }
}
