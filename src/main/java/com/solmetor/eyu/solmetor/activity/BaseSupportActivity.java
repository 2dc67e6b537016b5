/*
 * Base for the SDK's fragment-hosting screens: it adjusts screen orientation before creation,
 * hides the soft keyboard on touch, pins font scale to 1 and skips default key handling. onCreate
 * runs hookOrientation before super.onCreate. For apps not targeting API 26 or 27, that copies the
 * orientation declared by the package's launcher activity. For those two targets, a translucent
 * activity, detected through hidden framework members, has its orientation reset to unspecified by
 * reflection. dispatchTouchEvent calls closeKeyboard on each press-down and consumes the press
 * when that call reports true.
 */
package com.solmetor.eyu.solmetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public abstract class BaseSupportActivity extends FragmentActivity {
    /**
     * 解除屏幕所见
     *
     * @param activity activity
     */
    public final void unlockOrientation(Activity activity) {
        try {
            // Reads the framework's private mActivityInfo field by reflection and clears
            // screenOrientation on the object it returns; any failure, such as a missing or
            // inaccessible field, is only printed.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(activity);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hookOrientation(this);
        super.onCreate(savedInstanceState);
    }

    public void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        if (fragmentManager == null || fragment == null)
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commitAllowingStateLoss does not throw when called after the activity state is saved,
        // but the add may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public boolean closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() == null) {
                return false;
            }
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(ApiConfig.logTag, "当前不允许退出");
        }
        // Returns false for every key without calling super, so the Activity's default key-down
        // handling, including the back key's, is skipped; the back key only logs a message.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ClientLog.showLogD("BaseSupportActivity", "dispatchTouchEvent");
            // A press that hides the keyboard is consumed and never reaches the views, so the
            // first tap while the keyboard is up only dismisses it.
            if (closeKeyboard()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void startActivity(Intent intent, String backStr) {
        super.startActivity(intent);
        if ("back".equals(backStr)) {
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Resets any non-default font scale on every resource lookup, e.g. a system scale of 1.3
        // becomes 1, so sp-sized text ignores the user's font-size setting.
        if (config.fontScale != 1) {//非默认值
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    public void hookOrientation(Activity activity) {
        if (activity.getApplicationInfo().targetSdkVersion != Build.VERSION_CODES.O
                && activity.getApplicationInfo().targetSdkVersion != Build.VERSION_CODES.O_MR1) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(activity.getPackageName());
                PackageManager packageManager = activity.getPackageManager();
                // Lists this package's MAIN/LAUNCHER activities; with none it returns without
                // changing orientation, with several only the first is used, and any exception is
                // ignored.
                List<ResolveInfo> startInfoList = packageManager.queryIntentActivities(intent, 0);
                GYooLog.i("hookOrientation startInfoList " + startInfoList.toString());
                if (startInfoList.size() < 1) {
                    return;
                }
                ResolveInfo startInfo = startInfoList.iterator().next();
                GYooLog.i("hookOrientation startInfo " + startInfo.toString());
                activity.setRequestedOrientation(startInfo.activityInfo.screenOrientation);
            } catch (Exception e) {
            }
        } else {
            if (isActivityTranslucent(activity)) {
                unlockOrientation(activity);
            }
        }

    }

    /**
     * 判断是否为透明 activity
     *
     * @param activity activity
     * @return bool
     */
    public final boolean isActivityTranslucent(Activity activity) {
        boolean isTranslucent = false;
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getDeclaredField("Window");
            windowField.setAccessible(true);
            int[] windowStyleable = (int[]) windowField.get(null);
            TypedArray typedArray = activity.obtainStyledAttributes(windowStyleable);
            Method isTranslucentOrFloatingMethod = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloatingMethod.setAccessible(true);
            // Passes the theme's window attributes, read through the hidden R$styleable.Window
            // array, to the hidden static ActivityInfo.isTranslucentOrFloating; if any reflective
            // step throws, the result stays false.
            isTranslucent = (Boolean) isTranslucentOrFloatingMethod.invoke(null, typedArray);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }
}
