/*
 * Writes debug output to Android's Log under tags built from "game_sdk", doing nothing unless the
 * static DEBUG flag is set. initLog sets DEBUG from whether a marker file exists under
 * Android/gyoo on external storage, and setDebug can change it afterwards. The showLogD/E/I/V/W
 * overloads differ only in level and argument shape and all end in showLog, which prefixes the tag
 * and splits long text into chunks. showLogHttp, showLogList and showLogMap call Log.i directly
 * under the plain tag, without chunking.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ClientLog {

    public final static String TAG = "game_sdk";


    /**
     * Resolved once, when the class is loaded, from the external storage directory at that moment.
     */
    public final static String SDCARD_DIR_ANDROID = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator;

    public final static String SDCARD_DIR_BLACK = SDCARD_DIR_ANDROID + "gyoo" + File.separator;

    /**
     * The marker file name is the MD5 hex text of "testlog" as produced by EncryptUtils, placed
     * under SDCARD_DIR_BLACK.
     */
    public static final String SDCARD_FILE_TEST_LOG = SDCARD_DIR_BLACK + EncryptUtils.encryptMD5ToString("testlog");

    public static boolean DEBUG = false;

    public static final int LOG_MAX_LENGTH = 3000;

    /**
     * Pads with one space on each side so the value reads apart from the preceding message; null
     * becomes " null ".
     */
    public static String getObjectToString(Object object) {
        if (object == null) {
            return " null ";
        } else {
            return " " + object.toString() + " ";
        }
    }

    public static void initLog() {
        try {
            File file = new File(SDCARD_FILE_TEST_LOG);
            // Any exception while checking the file leaves DEBUG at its current value.
            setDebug(file.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void showLog(int level, String tag, String msg) {
        if (DEBUG) {
            String tagNew;
            if (!TextUtils.isEmpty(tag)) {
                // A non-empty tag goes both into the Log tag ("game_sdk_net" for tag "net") and in
                // front of the text ("net : ..."); a null or empty tag logs under plain
                // "game_sdk".
                tagNew = TAG + "_" + tag;
                msg = tag + " : " + msg;
            } else {
                tagNew = TAG;
            }
            // 日志按 LOG_MAX_LENGTH 分段输出
            while (true) {
                // A null msg with no tag throws a NullPointerException here, since nothing before
                // this line replaces it.
                int size = msg.length();
                // Each pass logs at most 3000 characters: a 7000-character message goes out as
                // 3000, 3000 and 1000. An empty message logs one empty line and then stops.
                int maxIndex = size > LOG_MAX_LENGTH ? LOG_MAX_LENGTH : size;
                String logContent = msg.substring(0, maxIndex);
                // A level that matches none of the cases logs nothing, but the loop still consumes
                // the text and ends.
                switch (level) {
                    case Log.VERBOSE:
                        Log.v(tagNew, logContent);
                        break;
                    case Log.DEBUG:
                        Log.d(tagNew, logContent);
                        break;
                    case Log.INFO:
                        Log.i(tagNew, logContent);
                        break;
                    case Log.WARN:
                        Log.w(tagNew, logContent);
                        break;
                    case Log.ERROR:
                        Log.e(tagNew, logContent);
                        break;
                    case Log.ASSERT:
                        Log.wtf(tagNew, logContent);
                        break;
                }
                try {
                    msg = msg.substring(maxIndex);
                } catch (Exception e) {
                    msg = null;
                }
                if (TextUtils.isEmpty(msg)) {
                    break;
                }
            }
        }
    }

    /**
     * null and a String make the (String, String) overload the most specific match, so this goes
     * straight to showLog with no tag.
     */
    public static void showLogD(String msg) {
        showLogD(null, msg);
    }

    public static void showLogE(String msg) {
        showLogE(null, msg);
    }

    public static void showLogHttp(String loadType, String json) {
        // Requires both DEBUG and a non-empty loadType; the JSON is logged in one call however
        // long it is.
        if (DEBUG)
            if (!TextUtils.isEmpty(loadType)) {
                Log.i(TAG, loadType + "<-------->:" + json);
            }
    }

    public static void showLogI(String msg) {
        showLogI(null, msg);
    }

    /**
     * Items are appended after "label:" with no separator between them.
     */
    public static void showLogList(String label, List list) {
        if (!DEBUG || list == null) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(label);
            sb.append(":");
            // Each item goes through StringBuilder.append(Object), so a null item shows as "null".
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
            }
            Log.i(TAG, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLogMap(String label, Map map) {
        if (!DEBUG || map == null) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(label);
            sb.append(":");
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Keys and values are cast to String, so a map holding any other type throws
                // ClassCastException; the catch swallows it and that map is not logged at all.
                // Pairs are written as key=value with nothing between pairs.
                sb.append((String) entry.getKey());
                sb.append("=");
                sb.append((String) entry.getValue());
            }
            Log.i(TAG, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLogV(String msg) {
        showLogV(null, msg);
    }

    public static void showLogW(String msg) {
        showLogW(null, msg);
    }

    /**
     * Forwards to the three-argument form with a null tag, so the tag text becomes the start of
     * the message and msg is appended with spaces around it; the line is logged under plain
     * "game_sdk".
     */
    public static void showLogD(String tag, Object msg) {
        showLogD(null, tag, msg);
    }

    public static void showLogE(String tag, Object msg) {
        showLogE(null, tag, msg);
    }

    public static void showLogI(String tag, Object msg) {
        showLogI(null, tag, msg);
    }

    public static void showLogV(String tag, Object msg) {
        showLogV(null, tag, msg);
    }

    public static void showLogW(String tag, Object msg) {
        showLogW(null, tag, msg);
    }

    public static void showLogD(String tag, String msg) {
        showLog(Log.DEBUG, tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        showLog(Log.ERROR, tag, msg);
    }

    public static void showLogI(String tag, String msg) {
        showLog(Log.INFO, tag, msg);
    }

    public static void showLogV(String tag, String msg) {
        showLog(Log.VERBOSE, tag, msg);
    }

    public static void showLogW(String tag, String msg) {
        showLog(Log.WARN, tag, msg);
    }

    /**
     * The object is appended after msg through getObjectToString, for example "count" and 5 log as
     * "count 5 ".
     */
    public static void showLogD(String tag, String msg, Object object) {
        showLog(Log.DEBUG, tag, msg + getObjectToString(object));
    }

    public static void showLogE(String tag, String msg, Object object) {
        showLog(Log.ERROR, tag, msg + getObjectToString(object));
    }

    public static void showLogI(String tag, String msg, Object object) {
        showLog(Log.INFO, tag, msg + getObjectToString(object));
    }

    public static void showLogV(String tag, String msg, Object object) {
        showLog(Log.VERBOSE, tag, msg + getObjectToString(object));
    }

    public static void showLogW(String tag, String msg, Object object) {
        showLog(Log.WARN, tag, msg + getObjectToString(object));
    }
}
