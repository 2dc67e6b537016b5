/*
 * Hands the application's lifecycle events to the EyuAppImp singleton. Attach runs
 * PropInitUtil.initNetHost on the base context before EyuAppImp loads its proxy listener, and
 * configuration changes are forwarded in every process. onCreate starts the SDK only when isMain
 * finds that this is the app's main process, so other processes of the same app skip that setup.
 */
package com.solmetor.eyu.solmetor.requests;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.sdk.out.EyuAppImp;

import java.util.List;

public class EyuApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PropInitUtil.initNetHost(base);
        EyuAppImp.getInstance().onProxyAttachBaseContext(base);
    }

    /**
     * Finds this pid among the running processes and compares that entry's name with the package
     * name. "com.x" gives true. "com.x:push", or no matching entry (the name stays ""), gives
     * false. Any exception keeps the default true.
     */
    public boolean isMain() {
        boolean bRet = true;
        try
        {
            int iPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> lstAppInfo = am.getRunningAppProcesses();
            String sProcessName = "";
            for (ActivityManager.RunningAppProcessInfo appProcess : lstAppInfo)
            {
                if (appProcess.pid == iPid){
                    sProcessName = appProcess.processName;
                    break;
                }
            }
            if (!sProcessName.equals(this.getPackageName())){
                bRet = false;
            }
        }catch(Exception e)
        {
        }

        return bRet;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EyuAppImp.getInstance().onProxyConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if (isMain()){
            Log.i(ApiConfig.logTag,"EyuApplication main");
            EyuAppImp.getInstance().onProxyCreate(this);
        }
    }

}
