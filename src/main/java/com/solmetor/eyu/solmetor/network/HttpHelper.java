/*
 * Wraps MyOkHttp GET and POST requests. get and post first require a non-empty URL starting with
 * http: or https:, and otherwise only log an error. doGet and doPost skip that check and send
 * asynchronously with the given parameters, tag and JSON response handler.
 */
package com.solmetor.eyu.solmetor.network;

import android.text.TextUtils;

import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.HashMap;

public class HttpHelper {
    public static void doGet(String url, HashMap<String, String> params, JsonResponseHandler callback,String tag) {
        new MyOkHttp().get().url(url).params(params).tag(tag).enqueue(callback);
    }

    public static void doPost(String url, HashMap<String, String> params, JsonResponseHandler callback,String tag) {
        new MyOkHttp().post().url(url).params(params).tag(tag).enqueue(callback);
    }

    public static boolean checkUrlValid(String url) {
        // Only the scheme prefix is checked. "https:" without slashes passes, and "HTTP:" fails
        // because the match is case sensitive.
        return !TextUtils.isEmpty(url) &&
                (url.startsWith("http:") || url.startsWith("https:"));
    }

    public static void get(String url, HashMap<String, String> params, JsonResponseHandler callback,String tag) {
        if (checkUrlValid(url)) {
            doGet(url, params, callback,tag);
        } else {
            ClientLog.showLogE("Url is Error");
        }
    }

    public static void post(String url, HashMap<String, String> params, JsonResponseHandler callback,String tag) {
        if (checkUrlValid(url)) {
            doPost(url, params, callback,tag);
        } else {
            ClientLog.showLogE("Url is Error");
        }
    }
}
