/*
 * Picks an OaidProvider from the device manufacturer, and separately builds a multi-line text
 * report of build, dialing and telephony details for a Context.
 */
package com.solmetor.eyu.solmetor.oaid.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solmetor.eyu.solmetor.oaid.vendor.OppoOaidProvider;
import com.solmetor.eyu.solmetor.oaid.vendor.VivoOaidProvider;

import java.util.List;

public final class OaidProviderFactory {
    public OaidProviderFactory() {
    }

    public static OaidProvider with(Context context) {
        // Manufacturer checks run in order and the first match wins; any other manufacturer yields
        // null, so callers must null-check before calling supportOAID or doGet.
        return DeviceUtils.isVivo() ? new VivoOaidProvider(context) : (DeviceUtils.isOppo() ? new OppoOaidProvider(context) : null);
    }

    @SuppressLint("MissingPermission")
    public static String deviceInfo(Context context) {
        Intent callPhoneIntent = new Intent();
        callPhoneIntent.setData(Uri.parse("tel:" + "123456"));
        callPhoneIntent.setAction(Intent.ACTION_DIAL);

        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(callPhoneIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // A dial intent with a sample number is resolved against default-category activities;
        // canCallPhone is true when at least one activity can handle it.
        boolean canCallPhone = infos.size() > 0;

        // Each field becomes one "label：value" line joined by newlines; a null value prints as
        // "null" through string concatenation, and the operator name is lower-cased.
        return "BrandModel：" + Build.BRAND + " " + Build.MODEL + "\n" +
                "os_arch：" + System.getProperty("os.arch") + "\n" +
                "ro.product.device：" + System.getProperty("ro.product.device") + "\n" +
                "SERIAL：" + Build.SERIAL + "\n" +
                "PRODUCT：" + Build.PRODUCT + "\n" +
                "Manufacturer：" + Build.MANUFACTURER + "\n" +
                "canCallPhone 1111：" + canCallPhone + "\n" +
                "FINGERPRINT：" + Build.FINGERPRINT + "\n" +
                "getNetworkOperatorName：" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase() + "\n" +
                "SystemVersion：" + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
