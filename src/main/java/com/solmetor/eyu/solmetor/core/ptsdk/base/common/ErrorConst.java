/*
 * Holds the SDK's numeric error codes as public static ints and turns a code into a message read
 * from a properties file in the app's assets. getErrorMsg picks the file from
 * EyuTool.getSystemLanguage(), loads it and looks up the code's decimal text as the key. It
 * returns an empty string when the file can't be opened or read, and null when the file loads but
 * has no such key.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.common;

import android.content.Context;

import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 错误码常量
 */
public class ErrorConst {
    /**
     * The codes are static but not final, so any code in the process can reassign one; comparisons
     * elsewhere see the current value.
     */
    public static int CODE_1 = 1;
    public static int CODE_11060 = 11060;
    public static int CODE_11050 = 11050;
    public static int CODE_11029 = 11029;
    public static int CODE_11025 = 11025;
    public static int CODE_11026 = 11026;
    public static int CODE_11027 = 11027;
    public static int CODE_11028 = 11028;
    public static int CODE_11031 = 11031;
    public static int CODE_11032 = 11032;
    public static int CODE_11036 = 11036;
    public static int CODE_11037 = 11037;
    public static int CODE_FBNOINSTALL = 21026;
    public static int CODE_21027 = 21027;
    public static int CODE_21028 = 21028;
    public static int CODE_21029 = 21029;
    public static int CODE_21030 = 21030;
    public static int CODE_21025 = 21025;
    public static int CODE_21031 = 21031;
    public static int CODE_31001 = 31001;
    public static int CODE_31002 = 31002;
    public static int CODE_31003 = 31003;
    public static int CODE_31004 = 31004;
    public static int CODE_31005 = 31005;
    public static int CODE_31006 = 31006;
    public static int CODE_31007 = 31007;

    /**
     * 获取错误码信息
     */
    public static String getErrorMsg(Context context, int code) {
        String errMsg = "";
        Properties prop = new Properties();
        try {
            String sysLang = EyuTool.getSystemLanguage();
            ClientLog.showLogI("sysLang:" + sysLang);
            // The language is lowercased to build the asset path, so "EN" opens
            // gyoolang/gyooen.properties; a language with no matching asset makes open throw, and
            // the catch below leaves errMsg empty.
            InputStream inputStream = context.getAssets().open("gyoolang/gyoo" + sysLang.toLowerCase() + ".properties");
            // The reader is closed by try-with-resources, which also closes the asset stream;
            // InputStreamReader without a charset decodes with the platform default.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream))) {
                prop.load(bf);
            }
            // For example, code 11060 looks up key "11060".
            errMsg = prop.getProperty(String.valueOf(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errMsg;
    }
}
