package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.util.Log;

import com.solmetor.eyu.solmetor.network.ApiConfig;

public class GYooLog {

    /**
     * Read once from ApiConfig.logTag when the class loads.
     */
    public static final String TAG = ApiConfig.logTag;
    /**
     * On by default, unlike ClientLog.DEBUG, and independent of it.
     */
    public static boolean isDebug = true;

    /***
     * print debug log
     */
    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    /***
     * print error log
     */
    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    /***
     * print exception
     */
    public static void error(Exception e) {
        // Logs the message and then the full stack trace as two separate ERROR lines.
        if (isDebug&&e!=null) {
            e(String.valueOf(e.getMessage()));
            e(Log.getStackTraceString(e));
        }
    }

    /***
     * print info log
     */
    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    /***
     * print verbose log
     */
    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    /***
     * print debug log
     */
    public static void d(Object msg) {
        // msg must be non-null. The line starts with the runtime class name, e.g.
        // "java.lang.Integer:5".
        if (isDebug) {
            Log.d(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    /***
     * print error log
     */
    public static void e(Object msg) {
        if (isDebug) {
            Log.e(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    /***
     * print info log
     */
    public static void i(Object msg) {
        if (isDebug) {
            Log.i(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    /***
     * print verbose log
     */
    public static void v(Object msg) {
        if (isDebug) {
            Log.v(TAG, msg.getClass().getName() + ":" + msg.toString());
        }
    }

    /***
     * print log with custom tag (info level)
     */
    public static void d(String tag, String msg) {
        // All four custom-tag overloads log at INFO, whatever their name says.
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /***
     * print log with custom tag (info level)
     */
    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /***
     * print log with custom tag (info level)
     */
    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /***
     * print log with custom tag (info level)
     */
    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }
}
