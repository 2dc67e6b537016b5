/*
 * Hosts the app as a MyActivity subclass and keeps the latest created instance in a static field,
 * so GetUnityPlayer can return its mUnityPlayer. On creation it asks for notification permission
 * on Android 13 and later, sets up the SDK with eyuOnCreate and then calls EyuHWUtil.init. It
 * forwards destruction and activity results to SolmeTorApi; the other lifecycle methods only log
 * and call super.
 */
package com.solmetor;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eyugame.mysdk.MyActivity;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class SDKAcivity extends MyActivity {


    /**
     * Set in onCreate and replaced by each newer instance. GetUnityPlayer throws
     * NullPointerException if called before the first onCreate.
     */
    private static SDKAcivity _instance;

    //java工具类会通过这个方法获取到Unity的播放器视图
    public static UnityPlayer GetUnityPlayer() {
        return _instance.mUnityPlayer;
    }

    public static final String TAG = SDKAcivity.class.getSimpleName();

    /**
     * Holds only POST_NOTIFICATIONS, a runtime permission from API 33 (TIRAMISU) on, which is why
     * the request is limited to those versions.
     */
    private String[] PM_MULTIPLE = {Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Collects only the permissions not yet granted and asks for them in one request with code
     * 10000; below API 33 nothing happens. The result reaches onRequestPermissionsResult, which
     * only passes it to super.
     */
    public void applyForMultiplePermissions() {
        Log.i(TAG, "applyForPermissions");
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                List<String> mPermissionList = new ArrayList<>();
                int nRet;
                for (String permission : PM_MULTIPLE) {
                    nRet = ContextCompat.checkSelfPermission(this, permission);
                    Log.i(TAG, "checkSelfPermission nRet=" + nRet);
                    if (nRet != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(permission);
                    }
                }
                if (mPermissionList.size() > 0) {
                    Log.i(TAG, "进行权限申请...");
                    ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), 10000);
                } else {
                    Log.i(TAG, "全部权限都已授权");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "----------onCreate-------------");
        super.onCreate(savedInstanceState);

        // Assigned right after super.onCreate, so the static accessor works for the rest of this
        // method and later calls.
        _instance = this;

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Log.d(TAG, "MemoryClass: " + activityManager.getMemoryClass());

        // Asking for permission does not block; SDK setup below continues without waiting for the
        // answer.
        applyForMultiplePermissions();

        // Registers the SDK's activity-result launchers (VK) while the activity is being created.
        SolmeTorApi.eyuOnCreate(this);
        // Runs after eyuOnCreate, so SDK initialization, the switch-account listener and _content
        // all come after the SDK's onCreate hook.
        EyuHWUtil.init(this);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "----------onStart-------------");

        super.onStart();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "----------onResume-------------");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "----------onPause-------------");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "----------onStop-------------");
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "----------onDestroy-------------");
        super.onDestroy();
        // SDK cleanup runs after the base class has finished its own destruction.
        SolmeTorApi.eyuOnDestroy(this);
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "----------onRestart-------------");
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "----------onActivityResult-------------");
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its requestCode, after super has handled it.
        SolmeTorApi.eyuOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
