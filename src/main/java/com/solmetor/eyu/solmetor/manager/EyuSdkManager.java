/*
 * Holds process-wide SDK state in a lazily created singleton: the SDK callback, the player's role
 * and server details, a shared loading dialog and a pay-enabled flag. Work can be posted to the
 * main thread through a main-looper Handler, or run in order on one background thread through the
 * executor. showEyuDialog and hideDialog switch to the UI thread before touching the dialog.
 * onDestroy clears queued main-thread work and any visible dialog.
 */
package com.solmetor.eyu.solmetor.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmetor.eyu.solmetor.ui.EyuDialog;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.UserBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooLog;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * EyuSDK
 * 单例管理：消息派发、加载框与玩家信息
 */
public class EyuSdkManager {

    public EyuApiCallback callback;                 // sdk回调
    public UserBean userBean = new UserBean();      // 玩家信息
    public EyuDialog dialog;                        // 加载提示框
    /**
     * Runs tasks passed to sendSingle one at a time, in submission order.
     */
    public ExecutorService executor;                // 单线程池
    public volatile static EyuSdkManager instance;  // 单例
    public volatile boolean payEnabled = true;

    public EyuSdkManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static EyuSdkManager getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (EyuSdkManager.class) {
                if (instance == null) {
                    instance = new EyuSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so whatever posts through send or postDelayed runs on the UI
     * thread, whichever thread calls them.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int what = msg.what;
            } catch (Exception e) {
                GYooLog.e("EyuPtSDK handler" + e.getMessage());
            }
        }
    };

    public void send(int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public void send(int what, Object object) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    public void send(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public void sendSingle(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    public void onDestroy() {
        if (handler != null) {
            // A null token removes every pending message and runnable on this handler, including
            // delayed ones such as enablePayRunnable if it was posted.
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Copies role_id, role_name and server_id into userBean when present. A value that is not a
     * String throws a ClassCastException, which is swallowed, and the keys after it are skipped.
     * For example, an Integer role_id leaves role_name and server_id unchanged.
     */
    public void reportToServer(Map map) {
        if (userBean == null) {
            userBean = new UserBean();
        }
        try {
            if (map.containsKey("role_id")) {
                userBean.role_id = (String) map.get("role_id");
            }
            if (map.containsKey("role_name")) {
                userBean.role_name = (String) map.get("role_name");
            }
            if (map.containsKey("server_id")) {
                userBean.server_id = (String) map.get("server_id");
            }
        } catch (Exception ignored) {
        }
    }

    public void showEyuDialog(final Activity activity, final String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one loading dialog is kept: a visible one is dismissed before a new one
                // with this message replaces it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new EyuDialog(activity, msg, false);
                dialog.show();
            }
        });
    }

    public void hideDialog(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 恢复支付可用状态
     */
    public Runnable enablePayRunnable = new Runnable() {
        @Override
        public void run() {
            payEnabled = true;
        }
    };

    public void enablePayAndHideDialog(Activity activity) {
        payEnabled = true;
        hideDialog(activity);
    }
}
