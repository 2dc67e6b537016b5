package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Device values that utilcode's DeviceUtils does not give.
 */
public class DeviceUtils {

    /**
     * The WebView's default user agent; the system http.agent when WebView is unavailable, and ""
     * when neither is known.
     */
    public static String getUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }
        return userAgent == null ? "" : userAgent;
    }
}
