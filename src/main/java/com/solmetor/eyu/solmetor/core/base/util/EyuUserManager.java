/*
 * Processes a login server reply. saveUserInfo reads user fields from data and reports a login or
 * registration event. It then stores the id, token, bind flag and login type in SPUtils and sends
 * a one-time event for configured login-day counts. parserLoginJson separately builds a reply with
 * result, msg and the data.callback object.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.c.a_2;
import com.solmetor.eyu.solmetor.e.c;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.EyuReportManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EyuUserManager {
    public static void saveUserInfo(JSONObject responseJson, Context context, String loginType) {
        // isBind becomes "1" only when the user_bind text contains a double quote, as in ["fb"].
        // "[]" or text without quotes stays "0".
        String isBind = "0";   //0：没绑定  1：绑定
        String fb_user_id = null;
        String token = "";
        int total_login_days = 0;
        // is_reg defaults to 1, so a reply without that field is reported as a registration.
        int is_reg = 1;
        try {
            // A missing data object throws straight into the catch, which skips all reporting and
            // storing.
            JSONObject data = responseJson.getJSONObject("data");
            if (ParserJsonUtils.hasAndNotNull(data, "user")) {
                JSONObject userObj =  data.getJSONObject("user");
                if (ParserJsonUtils.hasAndNotNull(userObj, "user_id")) {
                    fb_user_id = userObj.getString("user_id");
                }
                if (ParserJsonUtils.hasAndNotNull(userObj, "is_reg")) {
                    is_reg = userObj.getInt("is_reg");
                }
                if (ParserJsonUtils.hasAndNotNull(userObj, "total_login_days")) {
                    total_login_days = userObj.getInt("total_login_days");
                }
                if (ParserJsonUtils.hasAndNotNull(userObj, "user_bind")) {
                    String user_bind = userObj.getString("user_bind");
                    if(!TextUtils.isEmpty(user_bind) && user_bind.indexOf("\"") >-1){
                        isBind ="1";
                    }
                }
            }
            if (ParserJsonUtils.hasAndNotNull(data, "login_token")) {
                token = data.getString("login_token");
            }

            // fb_user_id is still null here when the reply has no user id.
            EyuReportManager.getInstance().setUserId(fb_user_id);
            if (is_reg == 0) {
                Log.i(c.x, "login");
                HashMap<String, Object> user = new HashMap<String, Object>();
                user.put("user_id", fb_user_id);
                EyuTool.reportToAppsFly(context, EyuReportEventName.EYU_LOGIN_USER, user);
            } else {
                Log.i(c.x, "regist");
                HashMap<String, Object> user = new HashMap<String, Object>();
                user.put("regist_user", fb_user_id);
                EyuTool.reportToAppsFly(context, EyuReportEventName.EYU_COMPLETE_REGISTRATION, user);
            }
            // sp各种存储
            if (!TextUtils.isEmpty(fb_user_id)) {
                // An empty id does not overwrite the stored one. The token is always written, so a
                // reply without login_token stores "".
                SPUtils.getInstance().put(c.n, fb_user_id);
            }
            SPUtils.getInstance().put(c.o, token);

            // isBind is always "0" or "1" here, so the flag is stored on every successful parse.
            if(!TextUtils.isEmpty(isBind)) {
                SPUtils.getInstance().put(c.p,isBind);
            }
            // A loginType equal to c.y is not stored, which keeps the previous stored value.
            if (!c.y.equals(loginType)) {
                SPUtils.getInstance().put(c.t,loginType);
            }

            // A per-user SP file records which day counts have fired. Suppose total_login_days is
            // 3 and the map has an entry "3". The first reply with 3 sends the mapped event and
            // writes "1" under "3" in event_x_days_login_<id>. Later replies with 3 find "1" and
            // send nothing.
            if(EyuHeader.eventXDayLoginMap!=null && !TextUtils.isEmpty(fb_user_id)){
                String userSPName = "event_x_days_login_" + fb_user_id;
                String keyDays = String.valueOf(total_login_days);
                if(EyuHeader.eventXDayLoginMap.containsKey(keyDays)){
                    String valueDays =  EyuHeader.eventXDayLoginMap.get(keyDays);
                    String eventVale = SPUtils.getInstance(userSPName).getString(keyDays);
                    if(TextUtils.isEmpty(eventVale)){
                        SPUtils.getInstance(userSPName).put(keyDays,"1");
                        Map<String ,String> map = new HashMap<String,String>();
                        map.put("user_id", fb_user_id);
                        map.put("login_type", loginType);
                        // context must be an Activity; any other Context causes a
                        // ClassCastException that the catch prints.
                        SolmeTorApi.reportToServer((Activity)context, valueDays, map);
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        // This runs after the try, so it also runs when parsing or reporting failed.
        a_2.getInstance().queryPurchases();
    }



    /**
     * A missing data key or a non-object callback ends the try silently. The result is whatever
     * keys were already added; for example, a reply with only result and msg returns just those
     * two.
     */
    public static JSONObject parserLoginJson(JSONObject responseData){
        JSONObject loginJson = new JSONObject();
        try {
            if (ParserJsonUtils.hasAndNotNull(responseData,"result")) {
                loginJson.put("result",responseData.getInt("result"));
            }
            if (ParserJsonUtils.hasAndNotNull(responseData, "msg")) {
                loginJson.put("msg",responseData.getString("msg"));
            }
            JSONObject dataJson = responseData.getJSONObject("data");
            if (ParserJsonUtils.hasAndNotNull(dataJson,"callback")){
                loginJson.put("data",dataJson.getJSONObject("callback"));
            }
        }catch(Exception e){
        }
        return loginJson;
    }

}
