/*
 * Offers guest, Facebook and Google login, marks the last used login type, and replays that login
 * if the re-login dialog does not report success within 1500 ms. onCreateView inflates the layout,
 * wires the three buttons to onClick, shows the ReLoginDialog and schedules the replay. The replay
 * triggers the matching button through performClick, so it takes the same onClick path as a tap.
 * onClick debounces, shows a progress dialog and calls the matching SolmeTorApi login. On success
 * it finishes the activity; on failure it toasts the server message. onDestroy dismisses both
 * dialogs.
 */
package com.solmetor.eyu.solmetor.login;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.ui.EyuDialog;
import com.solmetor.eyu.solmetor.dialog.ReLoginDialog;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.BaseFragment;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

import org.json.JSONObject;

public class SelectLoginFragment extends BaseFragment implements View.OnClickListener {
    public View contentView;

    //Title控件
    public ImageView backButton;
    public ImageView closeButton;

    public TextView titleView;

    //Content控件
    public FrameLayout guestButton;
    public FrameLayout fbLoginButton;
    public FrameLayout ggLoginButton;

    public ImageView guestBindIcon;
    public ImageView fbBindIcon;
    public ImageView ggBindIcon;
    public ReLoginDialog reLoginDialog;
    /**
     * Set only by the re-login dialog's success callback; the delayed task checks it to skip the
     * automatic login.
     */
    public boolean reLoginSucceeded = false;
    //Content控件

    public long lastClickTime;
    public EyuDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // A tap 1000 ms after an accepted one gives 1000 < 1500 and is dropped. A tap at 1600 ms
        // passes and becomes the new reference. Clicks made through performClick in the delayed
        // task go through the same check.
        if ((System.currentTimeMillis() - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (getActivity() == null) {
            return;
        }
        // The progress dialog is created once per fragment and reused. It is shown only while the
        // activity is not finishing and the dialog is not already visible.
        if (progressDialog == null) {
            progressDialog = new EyuDialog(getActivity(), "", false);
        }
        if (!getActivity().isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Built fresh for each click. The result goes to SolmeTorApi.loginApiCallback first,
        // then the UI is updated.
        EyuApiCallback callback = new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject object) {
                if (SolmeTorApi.loginApiCallback != null) {
                    SolmeTorApi.loginApiCallback.EyuApiSuccessCallBack(object);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                if (SolmeTorApi.loginApiCallback != null) {
                    SolmeTorApi.loginApiCallback.EyuApiFailCallBack(error);
                }

                try {
                    // The failure message is parsed as JSON with a "msg" field. If it is not JSON
                    // or lacks that field, the exception is printed and no toast appears, but the
                    // dialog is still dismissed below. The result has already been forwarded
                    // either way.
                    JSONObject jsonObject = new JSONObject(error.getMessage());
                    String msg = jsonObject.getString("msg");

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        EyuTool.toast(getActivity(), msg, false);
                    }
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };

        // Button ids are looked up by the same names used to find the buttons in onCreateView, so
        // the two must stay in step.
        if (v.getId() == ResourceUtil.getId(getActivity(), "flGuest")) {
            SolmeTorApi.customerLogin(getActivity(), callback);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "flFbLogin")) {
            SolmeTorApi.facebookLogin(getActivity(), callback);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "flGgLogin")) {
            SolmeTorApi.googleLogin(getActivity(), callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Title控件
        this.contentView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "eyu_fragment_selete_login"), container, false);
        backButton = contentView.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_back"));
        closeButton = contentView.findViewById(ResourceUtil.getId(getActivity(), "eyu_iv_close"));
        titleView = contentView.findViewById(ResourceUtil.getId(getActivity(), "eyu_center_title"));
        titleView.setText("");
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        //Title控件
        //Content控件
        guestButton = contentView.findViewById(ResourceUtil.getId(getActivity(), "flGuest"));
        fbLoginButton = contentView.findViewById(ResourceUtil.getId(getActivity(), "flFbLogin"));
        ggLoginButton = contentView.findViewById(ResourceUtil.getId(getActivity(), "flGgLogin"));

        guestButton.setOnClickListener(this);
        fbLoginButton.setOnClickListener(this);
        ggLoginButton.setOnClickListener(this);

        guestBindIcon = contentView.findViewById(ResourceUtil.getId(getActivity(), "ivGuestBind"));
        fbBindIcon = contentView.findViewById(ResourceUtil.getId(getActivity(), "ivFbLoginBind"));
        ggBindIcon = contentView.findViewById(ResourceUtil.getId(getActivity(), "ivGgLoginBind"));

        // The last login type decides which bind icon is visible. Any value other than the Google
        // or Facebook type, including a missing one, marks guest.
        String loginType = SPUtils.getInstance().getString(ApiConfig.sharedPrefsLastLoginTypeKey);
        if (ApiConfig.googleLoginType.equals(loginType)) {
            ggBindIcon.setVisibility(View.VISIBLE);
        } else if (ApiConfig.facebookLoginType.equals(loginType)) {
            fbBindIcon.setVisibility(View.VISIBLE);
        } else {
            guestBindIcon.setVisibility(View.VISIBLE);
        }

        // The dialog is shown on every view creation. Its success callback only sets
        // reLoginSucceeded, leaving the delayed task to decide whether to log in again.
        reLoginDialog = new ReLoginDialog(getActivity());
        reLoginDialog.show();
        reLoginDialog.callback = new EyuApiCallback() {

            @Override
            public void EyuApiSuccessCallBack(JSONObject data) {
                reLoginSucceeded = true;
            }

            @Override
            public void EyuApiFailCallBack(Error error) {

            }
        };
        // new Handler() binds to the calling thread's looper, here the main thread. After 1500 ms
        // the dialog is closed, and without a re-login success the last login is replayed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (reLoginDialog != null) {
                    reLoginDialog.dismiss();
                }
                if (!reLoginSucceeded) {
                    // The type is read again here instead of reusing the earlier value, so a type
                    // saved during the 1500 ms wait is the one replayed; guest is again the
                    // fallback.
                    String loginType = SPUtils.getInstance().getString(ApiConfig.sharedPrefsLastLoginTypeKey);
                    if (ApiConfig.googleLoginType.equals(loginType)) {
                        //补发登录
                        Log.i(ApiConfig.logTag, "flGgLogin onclick");
                        if (ggLoginButton != null) {
                            ggLoginButton.performClick();
                        }
                    } else if (ApiConfig.facebookLoginType.equals(loginType)) {
                        //补发登录
                        Log.i(ApiConfig.logTag, "flFbLogin onclick");
                        if (fbLoginButton != null) {
                            fbLoginButton.performClick();
                        }
                    } else {
                        //补发登录
                        Log.i(ApiConfig.logTag, "flGuest onclick");
                        if (guestButton != null) {
                            guestButton.performClick();
                        }
                    }
                }
            }
        }, 1500);
        //Content控件

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Dismisses both dialogs so neither stays on screen after the fragment is gone.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (reLoginDialog != null) {
            reLoginDialog.dismiss();
        }
    }
}
