/*
 * Opens FAQ pages and other links, either through an ACTION_VIEW intent or in an in-app activity.
 * openFAQS and openFAQPage fill a BaseDataRequest with user, role and server data and serialize it
 * to JSON. They encrypt it with the current timestamp and open the resulting URL through
 * ACTION_VIEW. open and openJumpOut take a ready URL and choose between an in-app activity and
 * ACTION_VIEW.
 */
package com.solmetor.eyu.solmetor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;
import com.solmetor.eyu.solmetor.crypto.RequestEncryptor;
import com.solmetor.eyu.solmetor.activity.EyuWebJumpOutActivity;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.BaseDataRequest;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooGsonUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.network.ApiConfig;

import java.net.URLEncoder;

public class JumpOutLauncher {
    public static Integer lastId;
    /**
     * Orientation for EyuFaqActivity (7, 6, 1 or 0); null keeps the activity's own.
     */
    public static Integer screenSetting;


    public static void closeFaqPage(Activity context) {
        EyuFaqActivity eyuFaqActivity = new EyuFaqActivity();
        eyuFaqActivity.closeCurrentPage();
    }

    /**
     * in_app_browser does not pick an activity here: it is sent inside the encrypted data as 1 or
     * 0, and the URL always goes out through ACTION_VIEW.
     */
    public static void openFAQS(Activity context, String roleId, String roleName, String serverId,String language,boolean in_app_browser) {
        //在android平台上，如果传入参数有null的值也会认为是参数不完整
        if (context == null || language == null) {
            Log.e("EyuFaqSDK", ("参数传入不完整"));
            return;
        }

        String hostUrl = ApiConfig.FAQ_FAQS_URL();
        String ts = String.valueOf(System.currentTimeMillis());
        BaseDataRequest baseDataRequest = new BaseDataRequest().create(context);

        //        关键参数
        baseDataRequest.data.put("user_id", TextUtils.isEmpty(EyuTool.getUserLoginName()) ? EyuTool.getUUID(context) : EyuTool.getUserLoginName());
        // user_id falls back to the device UUID when no login name is set, and role_id does the
        // same when roleId is null or empty; for example, roleId "" sends the UUID as role_id.
        // role_name and server_id pass through as given, null included.
        baseDataRequest.data.put("role_id", TextUtils.isEmpty(roleId) ? EyuTool.getUUID(context) : roleId);
        baseDataRequest.data.put("role_name", roleName);
        baseDataRequest.data.put("server_id", serverId);
        baseDataRequest.data.put("in_app_browser", in_app_browser?1:0);

        // The raw string is tested without trimming, so a blank value such as " " still reaches
        // getGameLanguage, unlike openFAQPage; an empty value leaves device.language as create set
        // it.
        if (language != null && !TextUtils.isEmpty(language)) {
            baseDataRequest.device.language = PropInitUtil.getGameLanguage(context, language);
        }
        String url = "";
        try {
            ClientLog.showLogI("openFAQS:" + GYooGsonUtil.toJson(baseDataRequest));

            // The same ts string is passed to encryptTS and appended as the ts parameter, so both
            // come from the single clock read above. The ciphertext is URL-encoded as UTF-8
            // because it becomes a query value.
            url = hostUrl + "?d=" + URLEncoder.encode(RequestEncryptor.encryptTS(GYooGsonUtil.toJson(baseDataRequest), ts), "UTF-8") + "&ts=" + ts;
            Log.e(ApiConfig.logTag,"url  "+ url);
        } catch (Exception ignored) {
        }
       Intent intent = new Intent();
       intent.setAction(Intent.ACTION_VIEW);
       Uri uri = Uri.parse(url);
       intent.setData(uri);
       context.startActivity(intent);
    }


    /**
     * Follows the same flow as openFAQS but targets the FAQ index URL, and the data carries no
     * in_app_browser entry.
     */
    public static void openFAQPage(Activity context, String roleId, String roleName, String serverId,String language,boolean in_app_browser,String extra) {
        //在android平台上，如果传入参数有null的值也会认为是参数不完整
        if (context == null || language == null) {
            Log.e("EyuFaqSDK", ("参数传入不完整"));
            return;
        }

        String hostUrl = ApiConfig.FAQ_INDEX_URL();
        String ts = String.valueOf(System.currentTimeMillis());
        BaseDataRequest baseDataRequest = new BaseDataRequest().create(context);

        //        关键参数
        baseDataRequest.data.put("user_id", TextUtils.isEmpty(EyuTool.getUserLoginName()) ? EyuTool.getUUID(context) : EyuTool.getUserLoginName());
        baseDataRequest.data.put("role_id", TextUtils.isEmpty(roleId) ? EyuTool.getUUID(context) : roleId);
        baseDataRequest.data.put("role_name", roleName);
        baseDataRequest.data.put("server_id", serverId);

        if (language != null && !TextUtils.isEmpty(language.trim())) {
            baseDataRequest.device.language = PropInitUtil.getGameLanguage(context, language);
        }
        String url = "";
        try {
            ClientLog.showLogI("openFAQPage:" + GYooGsonUtil.toJson(baseDataRequest));

            url = hostUrl + "?d=" + URLEncoder.encode(RequestEncryptor.encryptTS(GYooGsonUtil.toJson(baseDataRequest), ts), "UTF-8") + "&ts=" + ts;
            Log.e(ApiConfig.logTag,"url  "+ url);
        } catch (Exception ignored) {
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);

    }


    /**
     * When in_app_browser is true, the URL goes to EyuWebJumpOutActivity as the "url" extra.
     * Otherwise ACTION_VIEW hands it to whatever app handles it, and if that start fails, for
     * example because no handler exists, a short toast shows the URL.
     */
    public static void openJumpOut(Activity context, String url, boolean in_app_browser) {

        if (in_app_browser){//代表打开WebView弹窗
            Intent intent = new Intent(context, EyuWebJumpOutActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "open error : " + url, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Makes the same choice as openJumpOut, but the in-app branch opens EyuFaqActivity instead.
     */
    public static void open(Activity context, String url, boolean in_app_browser) {

        if (in_app_browser){
            Intent intent = new Intent(context, EyuFaqActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "open error : " + url, Toast.LENGTH_SHORT).show();
            }
        }
    }





}
