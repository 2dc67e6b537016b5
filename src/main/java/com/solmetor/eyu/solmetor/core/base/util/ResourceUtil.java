/*
 * Finds resource ids by name at runtime through Resources.getIdentifier in the app's own package.
 * It also reads manifest meta-data values for the application or for the current activity.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ResourceUtil {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers must check
     * for 0 before using the id. The same holds for every getter below.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStyleableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /**
     * Any exception, such as an application without meta-data, returns "". A key missing from
     * existing meta-data, or holding a value that is not a string, returns null from getString.
     */
    public static String getMetaData(Context applicationContext, String name) {
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            if(applicationInfo!=null) {
                return applicationInfo.metaData.getString(name);
            }else{
                return "";
            }
        }catch(Exception e){
        }
        return "";
    }

    /**
     * This returns null both when the activity info cannot be found and when it has no meta-data,
     * unlike getMetaData, which uses "".
     */
    public static String getActivityMetaData(Activity activity, String name) {
        ActivityInfo info = null;
        try {
            info = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(info!=null && info.metaData!=null){
            return info.metaData.getString(name);
        }else{
            return null;
        }
    }
}
