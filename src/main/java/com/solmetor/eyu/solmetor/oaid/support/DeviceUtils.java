/*
 * Static device helpers that read an Android system property through reflection on the hidden
 * SystemProperties class and test the build manufacturer against two fixed names, so callers can
 * pick a vendor-specific identifier source.
 */
package com.solmetor.eyu.solmetor.oaid.support;

import android.os.Build;

import java.lang.reflect.Method;

public final class DeviceUtils {
    public DeviceUtils() {
    }

    public static String sysProperty(String key, String defValue) {
        String value = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class, String.class);
            // Passing the class object as the receiver works because get is static; any reflection
            // failure leaves value null.
            value = (String) getMethod.invoke(systemProperties, key, defValue);
        } catch (Exception e) {
        }
        // A missing class or failed call yields an empty string, not defValue, so callers never
        // receive null.
        return (value == null) ? "" : value;
    }

    public static boolean isOppo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            return manufacturer.toUpperCase().equals("OPPO");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isVivo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            return manufacturer.toUpperCase().equals("VIVO");
        } catch (Exception e) {
            return false;
        }
    }
}
