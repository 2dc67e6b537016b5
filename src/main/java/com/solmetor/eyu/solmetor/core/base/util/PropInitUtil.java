/*
 * Reads settings from properties assets bundled with the app. cfgpesinit.properties supplies the
 * game id, platform, package id and game sign. cfgpeseventkey.properties supplies the set of event
 * key names, and cfgpespricekey.properties maps prices. Each method opens and parses its file on
 * every call and closes it through try-with-resources.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import android.content.Context;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;

public class PropInitUtil {
    /**
     * A missing key returns null. The empty string is returned only when the asset cannot be
     * opened or read, and the same holds for the three getters below.
     */
    public static String getGameId(Context context) {
        Properties props = new Properties();
        String gameId = "";
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            props.load(in);
            gameId = props.getProperty("gameId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameId;
    }

    public static String getPlatform(Context context) {
        Properties props = new Properties();
        String platform = "";
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            props.load(in);
            platform = props.getProperty("platform");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return platform;
    }

    public static String getPackageId(Context context) {
        Properties props = new Properties();
        String packageId = "";
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            props.load(in);
            packageId = props.getProperty("packageId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageId;
    }

    public static String getGameSign(Context context) {
        Properties props = new Properties();
        String gameSign = "";
        try (InputStream in = context.getAssets().open("cfgpesinit.properties")) {
            props.load(in);
            gameSign = props.getProperty("gameSign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameSign;
    }

    /**
     * Only property names are kept and their values are dropped. A missing or unreadable file
     * gives an empty set.
     */
    public static HashSet<String> getEventKey(Context context) {
        HashSet<String> eventKeys = new HashSet<>();
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open("cfgpeseventkey.properties")) {
            props.load(in);
            eventKeys.addAll(props.stringPropertyNames());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventKeys;
    }


    /**
     * The key is the double's text, so 0.99 looks up "0.99" and 5.0 looks up "5.0", not "5". An
     * unmatched price returns null.
     */
    public static String getReportPrice(Context context, double fbPrice) {
        Properties props = new Properties();
        String reportPrice = "";
        try (InputStream in = context.getAssets().open("cfgpespricekey.properties")) {
            props.load(in);
            reportPrice = props.getProperty(String.valueOf(fbPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportPrice;
    }
}
