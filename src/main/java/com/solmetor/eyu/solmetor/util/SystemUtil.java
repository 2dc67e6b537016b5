/*
 * Keeps a static battery level, -1 by default, and reads the app's package name from a Context.
 */
package com.solmetor.eyu.solmetor.util;

import android.content.Context;

public class SystemUtil {

    public static int batteryLevel = -1;

    public static void setBattery(int battery) {
    }

    /**
     * 获取包名
     *
     * @return String
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

}
