/*
 * Reads an app string resource in a chosen locale instead of the device's. getStringByLocale gets
 * the app's own Resources through PackageManager, sets their configuration locale with
 * updateResource and reads the id, falling back to the context's current-locale string if that
 * fails. The getStringToXx methods only fix a language or language/country pair. lang() separately
 * derives an uppercase language code from the default locale.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class LangUtil {

    /**
     * 获取资源
     */
    public static Resources getApplicationResource(PackageManager pm, String packageName, Locale locale) {
        // Stays null when the package is not found, because that exception is swallowed; callers
        // must cope with a null result.
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(packageName);
            // The locale is applied before the Resources are returned, so every later lookup
            // through them uses it.
            updateResource(resources, locale);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return resources;
    }

    /**
     * 返回指定状态语言的值
     */
    public static String getStringByLocale(Context context, int id, String lang) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packageName = context.getPackageName();
        // Language only, with no country, so Android resource matching falls back to
        // language-level folders.
        Locale locale = new Locale(lang);
        Resources appResources = getApplicationResource(pm, packageName, locale);
        String text = "";
        try {
            // A null appResources raises NullPointerException here, and the catch then reads the
            // string in the context's current locale; an unknown id throws from both calls, and
            // the second one is not caught.
            text = appResources.getString(id);
        } catch (Exception e) {
            text = context.getString(id);
        }
        return text;
    }

    /**
     * 返回指定状态语言的值
     */
    public static String getStringByLocale(Context context, int id, String lang, String country) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packageName = context.getPackageName();
        Locale locale = new Locale(lang, country);
        Resources appResources = getApplicationResource(pm, packageName, locale);
        String text = "";
        try {
            text = appResources.getString(id);
        } catch (Exception e) {
            text = context.getString(id);
        }
        return text;
    }

    public static void updateResource(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        // Sets the primary locale on the configuration object taken from these Resources, changing
        // it in place.
        configuration.locale = locale;
        // Passing null metrics keeps the current display metrics and updates only the
        // configuration.
        resources.updateConfiguration(configuration, null);
    }

    /**
     * 获取简体中的文字
     *
     * @param context 上下文
     * @return String 简体中文
     */
    public static String getStringToZhRcn(Context context, int id) {
        // Goes through the four-argument overload, so both language and region take part in
        // resource matching.
        return getStringByLocale(context, id, "zh", "CN");
    }

    /**
     * 获取繁体中的文字
     *
     * @param context 上下文
     * @return String 繁体体中文
     */
    public static String getStringToZhRtw(Context context, int id) {
        return getStringByLocale(context, id, "zh", "TW");
    }

    /**
     * 获取香港的文字
     *
     * @param context 上下文
     * @return String 繁体体中文
     */
    public static String getStringToZhRhk(Context context, int id) {
        return getStringByLocale(context, id, "zh", "HK");
    }


    /**
     * 获取英文的文字
     *
     * @param context 上下文
     * @return String 英文
     */
    public static String getStringToEnglish(Context context, int id) {
        return getStringByLocale(context, id, "en");
    }

    /**
     * 获取日文的文字
     *
     * @param context 上下文
     * @return String 日文
     */
    public static String getStringToJa(Context context, int id) {
        return getStringByLocale(context, id, "ja");
    }

    /**
     * 获取韩文的文字
     *
     * @param context 上下文
     * @return String 韩文
     */
    public static String getStringToKo(Context context, int id) {
        return getStringByLocale(context, id, "ko");
    }

    /**
     * 返回系统语言代码（大写），中文区分 CN / TCN，取不到时为 EN
     */
    public static String lang() {
        String lang = "";
        try {
            // For example, a default locale en_US gives "EN" and ja_JP gives "JA".
            lang = Locale.getDefault().getLanguage().toUpperCase();
            if ("ZH".equals(lang)) {
                // The full locale text is used because getLanguage is only "zh" for every Chinese
                // variant; startsWith also matches forms with a script suffix such as
                // "zh_TW_#Hant".
                String localLanguage = Locale.getDefault().toString();
                //如果是中文，还需要区分是简体中文还是繁体中文
                if (localLanguage.startsWith("zh_TW")) {//台湾繁体中文ZH-TW
                    // zh_TW becomes "TCN" and zh_CN becomes "CN"; any other Chinese locale, such
                    // as zh_HK, stays "ZH".
                    lang = "TCN";
                } else if (localLanguage.startsWith("zh_CN")) {//大陆简体中文ZH-CN
                    lang = "CN";
                }
            }
        } catch (Exception e) {
            // Both exits fall back to "EN" when no code was obtained.
            return TextUtils.isEmpty(lang) ? "EN" : lang;
        }
        return TextUtils.isEmpty(lang) ? "EN" : lang;
    }

    /**
     * 获取法文的文字
     *
     * @param context 上下文
     * @return String 法文
     */
    public static String getStringToFr(Context context, int id) {
        return getStringByLocale(context, id, "fr");
    }

    /**
     * 获取德文的文字
     *
     * @param context 上下文
     * @return String 德文
     */
    public static String getStringToDe(Context context, int id) {
        return getStringByLocale(context, id, "de");
    }

    /**
     * 获取意大利的文字
     *
     * @param context 上下文
     * @return String 意大利
     */
    public static String getStringToIt(Context context, int id) {
        return getStringByLocale(context, id, "it");
    }

    /**
     * 获取波兰的文字
     *
     * @param context 上下文
     * @return String 波兰
     */
    public static String getStringToPl(Context context, int id) {
        return getStringByLocale(context, id, "pl");
    }

    /**
     * 获取葡萄牙的文字
     *
     * @param context 上下文
     * @return String 葡萄牙
     */
    public static String getStringToPt(Context context, int id) {
        return getStringByLocale(context, id, "pt");
    }

    public static String getStringToInRid(Context context, int id) {
        // "in" is the language code java.util.Locale has long used for Indonesian; it is paired
        // with country ID.
        return getStringByLocale(context, id, "in", "ID");
    }

    /**
     * 获取泰文的文字
     *
     * @param context 上下文
     * @return String 泰文
     */
    public static String getStringToTh(Context context, int id) {
        return getStringByLocale(context, id, "th");
    }

    /**
     * 获取土耳其语的文字
     *
     * @param context 上下文
     * @return String 土耳其
     */
    public static String getStringToTr(Context context, int id) {
        return getStringByLocale(context, id, "tr");
    }

    /**
     * 获取游戏使用的文字（英文）
     */
    public static String getStringToGame(Context context, int id) {
        // Game-facing text comes from the English resources, whatever the device language.
        return getStringToEnglish(context, id);
    }
}
