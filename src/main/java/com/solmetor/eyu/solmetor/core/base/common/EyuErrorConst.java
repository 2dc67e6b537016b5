/*
 * Finds a localized message for a numeric result code in a properties asset chosen by the system
 * language. getErrorMsg maps the language code to one that has a bundled file, loads that file and
 * uses the code's decimal text as the key. Any failure to open or read the file gives an empty
 * string.
 */
package com.solmetor.eyu.solmetor.core.base.common;

import android.content.Context;

import com.solmetor.eyu.solmetor.EyuTool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class EyuErrorConst {

    /**
     * Each code's decimal text is the key that getErrorMsg looks up, so 11029 reads the property
     * named "11029" in the language file.
     */
    public static int CODE_1 = 1;
    public static int CODE_11029 = 11029;
    public static int CODE_11031 = 11031;
    public static int CODE_11025 = 11025;
    public static int CODE_11050 = 11050;
    public static int CODE_21025 = 21025;
    public static int CODE_FBNOINSTALL = 21026;
    public static int CODE_21027 = 21027;
    public static int CODE_21028 = 21028;
    public static int CODE_21029 = 21029;
    public static int CODE_21030 = 21030;
    public static int CODE_11027 = 11027;
    public static int CODE_11028 = 11028;
    public static int CODE_11026 = 11026;
    public static int CODE_11032 = 11032;
    public static int CODE_11036 = 11036;
    public static int CODE_11037 = 11037;

    /**
     * 获取提示信息，根据语言
     *
     * @param context
     * @param resultCode
     */
    public static String getErrorMsg(Context context, int resultCode) {
        String languageStr = "";
        Properties properties = new Properties();
        try {
            // first get error message by language
            languageStr = EyuTool.getSystemLanguage();
            // A language code outside the thirteen listed falls back to EN, except ID, which
            // becomes IN. For example, ID opens eyulang/eyuin.properties and ES opens
            // eyulang/eyuen.properties.
            String retLanguageStr = languageStr;
            if (!("CN".equals(languageStr) || "DE".equals(languageStr) || "EN".equals(languageStr) || "FR".equals(languageStr) || "IT".equals(languageStr) || "PL".equals(languageStr) || "IN".equals(languageStr) || "PT".equals(languageStr) || "TCN".equals(languageStr) || "TH".equals(languageStr) || "TR".equals(languageStr) || "JA".equals(languageStr) || "KO".equals(languageStr))) {
                if ("ID".equals(languageStr)) {
                    retLanguageStr = "IN";
                } else {
                    retLanguageStr = "EN";
                }
            }
            // The code is lowercased to build the asset name, so TCN opens
            // eyulang/eyutcn.properties.
            InputStream fis = context.getAssets().open("eyulang/eyu" + retLanguageStr.toLowerCase() + ".properties");
            // Closing the BufferedReader also closes fis through the wrapping readers, so the
            // asset stream is released even if load fails.
            try (BufferedReader buff = new BufferedReader(new InputStreamReader(fis))) {
                properties.load(buff);
            }
            // This returns null when the file has no entry for the code, which is different from
            // the empty string returned when an exception occurs.
            return properties.getProperty(String.valueOf(resultCode));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
