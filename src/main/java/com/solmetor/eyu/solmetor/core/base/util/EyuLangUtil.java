/*
 * Gets an upper-case language code from the default Locale and falls back to EN.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import android.text.TextUtils;

import java.util.Locale;

public class EyuLangUtil {
    public EyuLangUtil() {
    }

    public static String lang() {
        String lang = "";
        try {
            lang = Locale.getDefault().getLanguage().toUpperCase();
            // Chinese is split by region: zh_TW gives TCN, zh_CN gives CN, and other zh locales
            // such as zh_HK stay ZH.
            if ("ZH".equals(lang)) {
                String locale = Locale.getDefault().toString();
                if (locale.startsWith("zh_TW")) {
                    lang = "TCN";
                } else if (locale.startsWith("zh_CN")) {
                    lang = "CN";
                }
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(lang)) {
                lang = "EN";
            }
        }finally {
            // The finally block makes EN the result whenever lang is still empty, including after
            // an exception.
            if (TextUtils.isEmpty(lang)) {
                lang = "EN";
            }
        }
        return lang;
    }

}
