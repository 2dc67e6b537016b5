/*
 * Reads SDK settings from properties files bundled in the app's assets. initNetHost copies service
 * URLs into static ApiConfig fields, and each getter reopens and reparses its file on every call,
 * with no caching. Read failures are printed and swallowed, so callers get a fallback instead of
 * an exception: an empty string or null, "1" for pid and childId, false, an empty set or "EN"
 * depending on the method.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.network.ApiConfig;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;

public class PropInitUtil {

    /**
     * 读取接口地址配置
     */
    public static void initNetHost(Context context) {
        Properties prop = new Properties();
        // If the asset can't be opened, no field is touched and every ApiConfig URL keeps its
        // previous value; Properties.load(InputStream) decodes the file as ISO-8859-1.
        try (InputStream in = context.getAssets().open("cfgpesapikey.properties")) {
            prop.load(in);
            // Each key is applied on its own, so a file may override only some URLs; a key with an
            // empty value sets its field to "".
            if (prop.containsKey("DURL")) {
                ApiConfig.hdUrl = prop.getProperty("DURL");
                ClientLog.showLogI("NetWork", "HD_API_URL_TEMP:" + ApiConfig.hdUrl);
            }
            if (prop.containsKey("AURL")) {
                ApiConfig.activityUrl = prop.getProperty("AURL");
                ClientLog.showLogI("NetWork", "ACTIVITY_API_URL_TEMP:" + ApiConfig.activityUrl);
            }
            if (prop.containsKey("LURL")) {
                ApiConfig.logUrl = prop.getProperty("LURL");
                ClientLog.showLogI("NetWork", "LOG_API_URL_TEMP:" + ApiConfig.logUrl);
            }
            if (prop.containsKey("SURL")) {
                ApiConfig.sdkUrl = prop.getProperty("SURL");
                ClientLog.showLogI("NetWork", "SDK_API_URL_TEMP:" + ApiConfig.sdkUrl);
            }
            if (prop.containsKey("PURL")) {
                ApiConfig.payUrl = prop.getProperty("PURL");
                ClientLog.showLogI("NetWork", "PAY_API_URL_TEMP:" + ApiConfig.payUrl);
            }
            if (prop.containsKey("UURL")) {
                ApiConfig.userUrl = prop.getProperty("UURL");
                ClientLog.showLogI("NetWork", "USER_API_URL_TEMP:" + ApiConfig.userUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ClientLog.showLogI("NetWork", "loading file:" + e.toString());
        }
    }

    /**
     * 获取gameId
     */
    public static String getGameId(Context context) {
        String gameId = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            prop.load(in);
            // getProperty returns null for an absent key, so callers can get null here as well as
            // "" when the file can't be read; getGameSign, getPlatform and getPackageId behave the
            // same way.
            gameId = prop.getProperty("gameId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameId;
    }

    /**
     * 获取gamesign签名key
     */
    public static String getGameSign(Context context) {
        String gameSign = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            prop.load(in);
            gameSign = prop.getProperty("gameSign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameSign;
    }

    /**
     * 获取pid
     */
    public static String getPid(Context context) {
        String pid = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            prop.load(in);
            pid = prop.getProperty("pid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing file, a missing key or an empty
        // value all give "1".
        return TextUtils.isEmpty(pid) ? "1" : pid;
    }

    /**
     * 获取childId
     */
    public static String getChildId(Context context) {
        String childId = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            prop.load(in);
            childId = prop.getProperty("childId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(childId) ? "1" : childId;
    }

    /**
     * 获取平台名称
     */
    public static String getPlatform(Context context) {
        String platform = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            prop.load(in);
            platform = prop.getProperty("platform");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return platform;
    }

    /**
     * 获取packageId
     */
    public static String getPackageId(Context context) {
        String packageId = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            prop.load(in);
            packageId = prop.getProperty("packageId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageId;
    }

    /**
     * 是否将错误信息返回给游戏
     */
    public static boolean isPayErrorReturn(Context context) {
        String value = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            prop.load(in);
            value = prop.getProperty("payerrorreturn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact text "1" turns this on; a missing key, another value or an unreadable
        // file gives false.
        return "1".equals(value);
    }

    /**
     * 获取事件上报字段
     */
    public static String getReportPrice(Context context, double price) {
        String value = "";
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfgpespricekey.properties")) {
            prop.load(in);
            // The key is String.valueOf(price), so 0.99 looks up "0.99" and 5 looks up "5.0".
            // Values of 1.0E7 or more use exponent form like "1.0E7". Returns null when the key is
            // absent.
            value = prop.getProperty(String.valueOf(price));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A file that can't be read leaves the empty string, which differs from the null returned
        // for an absent key.
        return value;
    }

    /**
     * 获取上报事件key
     */
    public static HashSet<String> getEventKey(Context context) {
        HashSet<String> eventKeys = new HashSet<>();
        Properties keyProperties = new Properties();
        try (InputStream in = context.getAssets().open("cfgpeseventkey.properties")) {
            keyProperties.load(in);
            // Only key names are collected and values are ignored; an unreadable file gives an
            // empty set.
            eventKeys.addAll(keyProperties.stringPropertyNames());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventKeys;
    }

    /**
     * 获取游戏的语言，默认 EN
     */
    public static String getGameLanguage(Context context, String gameLanguage) {
        String language = "EN";
        // A null or blank argument returns "EN" without opening the file.
        if (gameLanguage == null || TextUtils.isEmpty(gameLanguage.trim()))
            return language;
        Properties prop = new Properties();
        try (InputStream in = context.getAssets().open("cfglanguage.properties")) {
            prop.load(in);
            // Uppercasing with Locale.ENGLISH makes "en" and "En" both look up "EN" regardless of
            // device locale; the value is not trimmed, so surrounding spaces become part of the
            // key.
            String mappedLanguage = prop.getProperty(gameLanguage.toUpperCase(Locale.ENGLISH));
            // An absent or empty mapping keeps the default "EN".
            if (!TextUtils.isEmpty(mappedLanguage))
                language = mappedLanguage;
        } catch (Exception e) {
            ClientLog.showLogI(e.toString());
        }
        return language;
    }
}
