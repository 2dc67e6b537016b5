/*
 * Shows the account-binding dialog and keeps it in step with the server's list of channels already
 * bound to the current user. Each call to show() requests user info. A successful reply sets
 * userInfoLoaded and runs parseUserBind, which rebuilds the five bound flags and then updates the
 * bind icons. onCreate wires the views and runs updateLoginButtons, which uses per-channel string
 * resources to decide which login buttons appear and how large they are. A click on an unbound
 * channel starts SolmeTorApi.binding. A successful bind is parsed the same way, records the bind
 * status in SPUtils and closes the dialog.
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
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.DensityUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.twitter.TwitterLoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindUserDialog extends Dialog implements View.OnClickListener{

    public ImageView backIcon,closeIcon,googleLoginIcon,facebookLoginIcon,twitterLoginIcon,hmsLoginIcon,vkLoginIcon;
    public ImageView facebookBindIcon,googleBindIcon,twitterBindIcon,hmsBindIcon,vkBindIcon;
    public View dialogView;

    public TextView titleView;
    public Context context;
    public RelativeLayout facebookLoginLayout,googleLoginLayout,twitterLoginLayout,hmsLoginLayout,vkLoginLayout;
    /**
     * Set by the user-info reply and cleared only when that request fails. While it is false,
     * clicks on login icons show the noInit toast instead of binding.
     */
    public boolean userInfoLoaded;
    /**
     * The bound flags are written only by parseUserBind. A true flag shows that channel's bind
     * icon and makes clicks on its login icon do nothing.
     */
    public boolean googleBound;
    public boolean facebookBound;
    public boolean twitterBound;
    public boolean hmsBound;
    public boolean vkBound;

    public BindUserDialog(Context context) {
        // The style and layout are looked up by resource name at runtime, so the host app must
        // define these names.
        super(context, ResourceUtil.getStyleId(context, "eyu_base_Dialog"));
        this.context = context;
        // The view is inflated once with no parent and attached later, by setContentView in
        // onCreate.
        dialogView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"eyu_dialog_binguser"),null);
    }

    @Override
    public void show() {
        // super.show() comes first because on the first show Dialog runs onCreate, so the bind
        // icons exist before the reply reaches updateBindIcons.
        super.show();
        EyuApiCallback userInfoCallback = new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject result) {
                userInfoLoaded = true;
                parseUserBind(result);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                // Clearing the flag blocks binding until a later show() loads user info
                // successfully.
                userInfoLoaded = false;
                JSONObject errorJson = new JSONObject();
                try {
                    // The error message is expected to be a JSON object holding "msg". Any other
                    // text makes the parse throw, so nothing is toasted and only the stack trace
                    // is printed.
                    errorJson = new JSONObject(error.getMessage());
                    String errorMsg = errorJson.getString("msg");
                    EyuTool.toast(getContext(), errorMsg, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The constructor's context must be an Activity, or this cast throws ClassCastException.
        NetworkApi.networkWithUserInfo((Activity) context,userInfoCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        // The back key and outside touches do not close the dialog, so the close icon is the only
        // way out.
        setCancelable(false);
        titleView = findViewById(ResourceUtil.getId(context, "eyu_center_title"));
        titleView.setText(context.getString(ResourceUtil.getStringId(context,"eyu_userbind")));
        backIcon = findViewById(ResourceUtil.getId(context, "eyu_iv_back"));
        closeIcon = findViewById(ResourceUtil.getId(context, "eyu_iv_close"));
        googleLoginIcon = findViewById(ResourceUtil.getId(context, "ivGgLogin"));
        facebookLoginIcon = findViewById(ResourceUtil.getId(context, "ivFbLogin"));
        twitterLoginIcon = findViewById(ResourceUtil.getId(context, "ivTwLogin"));
        facebookBindIcon = findViewById(ResourceUtil.getId(context, "ivFbLoginBind"));
        googleBindIcon = findViewById(ResourceUtil.getId(context, "ivGgLoginBind"));
        twitterBindIcon = findViewById(ResourceUtil.getId(context, "ivTwLoginBind"));
        twitterLoginLayout = findViewById(ResourceUtil.getId(context, "flTwLogin"));
        hmsLoginIcon =  findViewById(ResourceUtil.getId(context, "iv_hms_Login"));
        vkLoginIcon =  findViewById(ResourceUtil.getId(context, "iv_vk_login"));
        hmsBindIcon = findViewById(ResourceUtil.getId(context, "iv_hms_Login_bind"));
        vkBindIcon = findViewById(ResourceUtil.getId(context, "iv_vk_login_bind"));
        hmsLoginLayout = findViewById(ResourceUtil.getId(context, "rl_hms_Login"));
        facebookLoginLayout = findViewById(ResourceUtil.getId(context, "rl_facebook_Login"));
        googleLoginLayout = findViewById(ResourceUtil.getId(context, "rl_google_Login"));
        vkLoginLayout = findViewById(ResourceUtil.getId(context, "rl_vk_Login"));

        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);

        // The close icon and the five login icons share one listener, onClick. The bind icons get
        // no listener.
        closeIcon.setOnClickListener(this);
        googleLoginIcon.setOnClickListener(this);
        facebookLoginIcon.setOnClickListener(this);
        twitterLoginIcon.setOnClickListener(this);
        hmsLoginIcon.setOnClickListener(this);
        vkLoginIcon.setOnClickListener(this);

        if (!TwitterLoginManager.getInstance().isHasKey()) {
            twitterLoginLayout.setVisibility(View.GONE);
        }

        // This call sets the Twitter layout's visibility again from the gyoo_login_twitter flag
        // and the key, so both decide its final state.
        updateLoginButtons();
    }

    /**
     * Shows each channel whose flag is enabled (Twitter also needs its key) and counts them. For
     * example, four enabled channels make every button 50dp square, and three make them 65dp.
     */
    public final void updateLoginButtons() {
        int loginCount = 0;
        if (isLoginTypeEnabled("gyoo_login_google")) {
            googleLoginLayout.setVisibility(View.VISIBLE);
            loginCount++;
        } else {
            googleLoginLayout.setVisibility(View.GONE);
        }
        if (isLoginTypeEnabled("gyoo_login_facebook")) {
            facebookLoginLayout.setVisibility(View.VISIBLE);
            loginCount++;
        } else {
            facebookLoginLayout.setVisibility(View.GONE);
        }
        if (isLoginTypeEnabled("gyoo_login_hms")) {
            hmsLoginLayout.setVisibility(View.VISIBLE);
            loginCount++;
        } else {
            hmsLoginLayout.setVisibility(View.GONE);
        }
        if (isLoginTypeEnabled("gyoo_login_twitter") && TwitterLoginManager.getInstance().isHasKey()) {
            twitterLoginLayout.setVisibility(View.VISIBLE);
            loginCount++;
        } else {
            twitterLoginLayout.setVisibility(View.GONE);
        }
        if (isLoginTypeEnabled("gyoo_login_vk")) {
            vkLoginLayout.setVisibility(View.VISIBLE);
            loginCount++;
        } else {
            vkLoginLayout.setVisibility(View.GONE);
        }
        // Smaller buttons when more than three channels are shown
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)googleLoginLayout.getLayoutParams();
        if (loginCount > 3) {
            layoutParams.height = DensityUtil.dip2px(context,50);
            layoutParams.width = DensityUtil.dip2px(context,50);
        } else {
            layoutParams.height = DensityUtil.dip2px(context,65);
            layoutParams.width = DensityUtil.dip2px(context,65);
        }
        // One LayoutParams instance, taken from the Google layout, is set on all five layouts, so
        // they all take the same 50dp or 65dp size.
        facebookLoginLayout.setLayoutParams(layoutParams);
        googleLoginLayout.setLayoutParams(layoutParams);
        hmsLoginLayout.setLayoutParams(layoutParams);
        twitterLoginLayout.setLayoutParams(layoutParams);
        vkLoginLayout.setLayoutParams(layoutParams);
    }

    /**
     * Every bound flag is reset here, so only this reply decides them.
     */
    public final void parseUserBind(JSONObject userInfo) {
        facebookBound = false;
        googleBound = false;
        twitterBound = false;
        hmsBound = false;
        vkBound = false;
        try {
            // The reply is expected to look like {"data":{"user_bind":[{"login_type":...}]}}. If
            // "data" or "user_bind" is missing, this throws and every flag stays false. If one
            // entry fails partway through, the entries read before it keep their flags. For
            // example, a single entry whose login_type equals ApiConfig.googleLoginType sets only
            // googleBound.
            JSONArray bindArray = userInfo.getJSONObject("data").getJSONArray("user_bind");
            for (int i = 0; i < bindArray.length(); i++) {
                JSONObject bind = bindArray.getJSONObject(i);
                // Unknown login types are skipped, and repeated types just set the same flag
                // again.
                if (ApiConfig.googleLoginType.equals(bind.getString("login_type"))) {
                    googleBound = true;
                } else if (ApiConfig.facebookLoginType.equals(bind.getString("login_type"))) {
                    facebookBound = true;
                } else if (ApiConfig.twitterLoginType.equals(bind.getString("login_type"))) {
                    twitterBound = true;
                } else if (ApiConfig.huaweiLoginType.equals(bind.getString("login_type"))) {
                    hmsBound = true;
                } else if (ApiConfig.vkontakteLoginType.equals(bind.getString("login_type"))) {
                    vkBound = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even after a parse error, so the icons always match the reset flags.
        updateBindIcons();
    }

    /**
     * Each of the five flags maps to one bind icon: VISIBLE when the channel is bound, GONE
     * otherwise.
     */
    public final void updateBindIcons() {
        if (facebookBound) {
            facebookBindIcon.setVisibility(View.VISIBLE);
        } else {
            facebookBindIcon.setVisibility(View.GONE);
        }

        if (googleBound) {
            googleBindIcon.setVisibility(View.VISIBLE);
        } else {
            googleBindIcon.setVisibility(View.GONE);
        }

        if (twitterBound) {
            twitterBindIcon.setVisibility(View.VISIBLE);
        } else {
            twitterBindIcon.setVisibility(View.GONE);
        }

        if (hmsBound) {
            hmsBindIcon.setVisibility(View.VISIBLE);
        } else {
            hmsBindIcon.setVisibility(View.GONE);
        }

        if (vkBound) {
            vkBindIcon.setVisibility(View.VISIBLE);
        } else {
            vkBindIcon.setVisibility(View.GONE);
        }
    }

    // A channel counts as enabled unless its string resource says "false"
    public final boolean isLoginTypeEnabled(String loginKey) {
        try {
            String loginEnableStr = context.getString(ResourceUtil.getStringId(context, loginKey));
            // Only a non-empty value equal to "false", ignoring case, gets here. For example,
            // "False" returns false, while "" or "true" fall through to true. A missing resource
            // throws, and that also ends with true.
            if (!(TextUtils.isEmpty(loginEnableStr) || !loginEnableStr.equalsIgnoreCase("false"))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The close icon is recognised by comparing ids resolved from resource names. Any other
        // view falls to the binding branch.
        if(v.getId() == ResourceUtil.getId(getContext(), "eyu_iv_close")){
            dismiss();
        }else {
            // Binding waits for user info so that the bound flags reflect the server before a
            // channel is chosen.
            if(userInfoLoaded){
                EyuApiCallback bindCallback = new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject result) {
                        // The bind reply goes through parseUserBind, so it needs the same
                        // data.user_bind shape to update the icons. The SPUtils status is then
                        // stored whatever parsing found.
                        parseUserBind(result);
                        EyuTool.toast(getContext(),getContext().getString(ResourceUtil.getStringId(getContext(),"eyu_bindmsg_success")),true);
                        SPUtils.getInstance().put(ApiConfig.eyuUserBindStatusKey,"1");
                        // The user may have closed the dialog while the bind request was running.
                        if(isShowing()){
                            dismiss();
                        }
                    }

                    @Override
                    public void EyuApiFailCallBack(Error error) {
                        JSONObject errorJson = new JSONObject();
                        try {
                            errorJson = new JSONObject(error.getMessage());
                            String errorMsg = errorJson.getString("msg");
                            EyuTool.toast(getContext(), errorMsg, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Each icon passes its own code to SolmeTorApi.binding: Google 1, Facebook 0,
                // Twitter 2, HMS 3 and VK 4. A click on an already bound channel matches no
                // branch, so nothing happens.
                if(v.getId() == ResourceUtil.getId(getContext(), "ivGgLogin") && !googleBound){
                    SolmeTorApi.binding(1,bindCallback, (Activity) context);
                }else if(v.getId() == ResourceUtil.getId(getContext(), "ivFbLogin") && !facebookBound){
                    SolmeTorApi.binding(0,bindCallback, (Activity) context);
                }else if(v.getId() == ResourceUtil.getId(getContext(), "ivTwLogin") && !twitterBound){
                    SolmeTorApi.binding(2,bindCallback, (Activity) context);
                }else if(v.getId() == ResourceUtil.getId(getContext(), "iv_hms_Login") && !hmsBound){
                    ClientLog.showLogE("hmsbind");
                    SolmeTorApi.binding(3,bindCallback, (Activity) context);
                }else if(v.getId() == ResourceUtil.getId(getContext(), "iv_vk_login") && !vkBound){
                    SolmeTorApi.binding(4,bindCallback, (Activity) context);
                }
            }else {
                // This toast is reached when user info has not arrived yet or its request failed.
                EyuTool.toast(context,context.getString(ResourceUtil.getStringId(context,"eyu_error_noInit")),false);
            }
        }
    }
}
