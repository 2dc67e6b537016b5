/*
 * Turns a login server response into stored session state and analytics events. parserLoginJson
 * copies only result, msg and data.callback into a new object for the caller. saveUserInfo reads
 * data.user and data.login_token, reports a login or registration event, and saves the user id,
 * token, bind status and last login type through SPUtils. It also fires a one-time event for
 * configured login-day counts. After the parsing block, whether or not it threw, saveUserInfo asks
 * PurchaseManager and HuaweiSdkChannel to check for unfinished purchases, and the latter receives
 * the context cast to Activity.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.core.base.util.ParserJsonUtils;
import com.solmetor.eyu.solmetor.billing.PurchaseManager;
import com.solmetor.eyu.solmetor.huawei.HuaweiSdkChannel;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.EyuReportManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {

    /**
     * Any missing field is left out of the result. If data itself is absent, getJSONObject throws,
     * the catch swallows it, and whatever result and msg were copied so far are returned.
     */
    public static JSONObject parserLoginJson(JSONObject response){
        JSONObject result = new JSONObject();
        try{
            if(ParserJsonUtils.hasAndNotNull(response,"result")){
                result.put("result",response.getInt("result"));
            }
            if(ParserJsonUtils.hasAndNotNull(response,"msg")){
                result.put("msg",response.getString("msg"));
            }
            JSONObject data = response.getJSONObject("data");
            if(ParserJsonUtils.hasAndNotNull(data,"callback")){
                JSONObject callback = data.getJSONObject("callback");
                result.put("data",callback);
            }
        }catch (Exception e){

        }
        return result;
    }
    public static void saveUserInfo(JSONObject response, Context context, String loginType) {
        try {
            JSONObject data = response.getJSONObject("data");
            JSONObject userData = null;
            String userId = null;
            // Defaults to 1, so a response without is_reg is reported as a registration rather
            // than a login.
            int isReg = 1;
            String loginToken = "";
            String eyuBindStatus = "0";
            int totalLoginDays = 0;
            if(ParserJsonUtils.hasAndNotNull(data,"user")){
                userData = data.getJSONObject("user");
                if(ParserJsonUtils.hasAndNotNull(userData,"user_id")){
                    userId = userData.getString("user_id");
                }
                if(ParserJsonUtils.hasAndNotNull(userData,"is_reg")){
                    isReg = userData.getInt("is_reg");
                }
                if(ParserJsonUtils.hasAndNotNull(userData,"total_login_days")){
                    totalLoginDays = userData.getInt("total_login_days");
                }
                if(ParserJsonUtils.hasAndNotNull(userData,"user_bind")){
                    String userBind = userData.getString("user_bind");
                    if(!TextUtils.isEmpty(userBind)){
                        // Bind status becomes "1" only when the user_bind text contains a double
                        // quote, for example a JSON array like ["fb"]. An empty string or "[]"
                        // keeps "0".
                        if(userBind.indexOf("\"") > -1){
                            eyuBindStatus = "1";
                        }
                    }
                }
            }
            if(ParserJsonUtils.hasAndNotNull(data,"login_token")){
                loginToken = data.getString("login_token");
            }
            EyuReportManager manager = EyuReportManager.getInstance();
            manager.setUserId(userId);
            // An is_reg of 0 means an existing user is logging in. Any other value, including the
            // default, sends the registration event with the id under regist_user.
            if (isReg == 0) {
                Log.i(ApiConfig.logTag,"login");
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                EyuTool.reportToAppsFly(context, EyuReportEventName.EYU_LOGIN_USER, map);
            } else {
                Log.i(ApiConfig.logTag,"regist");
                HashMap<String, String> map = new HashMap<>();
                map.put("regist_user", userId);
                EyuTool.reportToAppsFly(context, EyuReportEventName.EYU_COMPLETE_REGISTRATION, map);
            }
            if(!TextUtils.isEmpty(userId)){
                SPUtils.getInstance().put(ApiConfig.eyuUserIdKey, userId);
            }

            // Token and bind status are written on every call, so a response without login_token
            // overwrites a stored token with an empty string.
            SPUtils.getInstance().put(ApiConfig.eyuUserTokenKey,loginToken);
            SPUtils.getInstance().put(ApiConfig.eyuUserBindStatusKey,eyuBindStatus);
            // Logins of the token type do not replace the remembered last login type.
            if(!ApiConfig.tokenLoginType.equals(loginType)){
                SPUtils.getInstance().put(ApiConfig.sharedPrefsLastLoginTypeKey,loginType);
            }
            if(EyuHeader.eventXDayLoginMap != null && !TextUtils.isEmpty(userId)){
                String totalDay = String.valueOf(totalLoginDays);
                if(EyuHeader.eventXDayLoginMap.containsKey(totalDay)){
                    String eventType = EyuHeader.eventXDayLoginMap.get(totalDay);
                    // A preferences file per user records which day counts were already reported.
                    // For example, if total_login_days 7 is mapped to an event, the first call
                    // stores "7" as "1", and later calls with 7 skip the report.
                    String hasEventRecord = SPUtils.getInstance("event_x_days_login_" + userId).getString(totalDay);
                    if(TextUtils.isEmpty(hasEventRecord)){
                        SPUtils.getInstance("event_x_days_login_" + userId).put(totalDay,"1");
                        Map<String,String> eventMap = new HashMap<>();
                        eventMap.put("user_id",userId);
                        eventMap.put("login_type",loginType);
                        SolmeTorApi.reportToServer((Activity)context,eventType,eventMap);
                    }
                }
            }
            if(ParserJsonUtils.hasAndNotNull(data,"callback")){
                JSONObject callBack = data.getJSONObject("callback");
                if(ParserJsonUtils.hasAndNotNull(callBack,"bindStatus")){
                    // The bind list is stored as its JSON string and is left unchanged when
                    // callback or bindStatus is absent.
                    JSONArray bindStatusArray = callBack.optJSONArray("bindStatus");
                    if(bindStatusArray != null){
                        SPUtils.getInstance().put(ApiConfig.bindListKey, bindStatusArray.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //登陆成功后查询是否有未支付订单
        PurchaseManager.getInstance().queryPurchases();
        //登录成功后，查询是否有待处理订单
        HuaweiSdkChannel.getInstance().checkUnConsume((Activity) context);
    }

}
