/*
 * Connects JSON text messages to the SolmeTorApi SDK and reports SDK results back through
 * AndroidToUnity.SendSDKMessage under fixed event names such as "loginSuccess" or "chargeFail".
 * Each entry point parses its string argument with the AndroidToUnity helpers and returns silently
 * when parsing yields null. It then renames the fields into the keys the SDK call expects and
 * passes an EyuApiCallback whose success and failure branches send the matching event. All calls
 * share the static activity stored by init, so init must run first; SDKAcivity.onCreate calls it.
 */
package com.solmetor;

import android.util.Log;

import com.eyugame.mysdk.AndroidToUnity;
import com.solmetor.ad_demo.R;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EyuHWUtil {
    /**
     * Passed as the context to every SolmeTorApi call and used by GetHealthTips for resources; it
     * stays null until init assigns it.
     */
    private static SDKAcivity _content;

    /**
     * Stores the activity, starts SDK initialization, then registers an account-switch listener.
     * The first callback only logs the outcome of initialization.
     */
    public static void init(SDKAcivity content) {
        _content = content;
        EyuApiCallback eyuCallBack = new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                Log.i("SDK 初始化成功 ", jsonObject.toString());
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                Log.i("SDK 初始化失败 ", error.toString());
            }
        };
        String gameId = "2";
        String gameCode = "3";
        String plat = "eyu";
        String cid = "";
        String pid = "";
        String sdkKey = "YOUR_SDK_KEY";
        // The SDK key is kept out of this line, and the error log below prints only *** for it
        // when it is set.
        Log.i(SDKAcivity.TAG, "plat-info:" + gameId + "," + gameCode + "," + plat + "," + cid + "," + pid);
        // This check only logs; SolmeTorApi.init below runs whatever it reports.
        if (gameId == "" || gameCode == "" || plat == "" || cid == "" || pid == "" || sdkKey == "") {
            Log.e(SDKAcivity.TAG, "gameId,gameCode,plat 获取有为空" + gameId + "," + gameCode + "," + plat + ",pid:,cid:"
                    + cid + ",sdkKey:" + (sdkKey == "" ? "" : "***"));
        }


        // Initialization is started before the switch-account listener is registered.
        SolmeTorApi.init(_content, eyuCallBack);
        EyuApiCallback eyuSwitchCallback = new EyuApiCallback() {
            // Each successful switch sends a "switchAccount" event with a null payload, and
            // failures are ignored.
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                AndroidToUnity.instance().SendSDKMessage("switchAccount", null);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {

            }
        };
        SolmeTorApi.switchAccount(_content, eyuSwitchCallback);
    }

    /**
     * Starts the SDK login. Success is reported as "loginSuccess" with the SDK response plus the
     * token, and failure as "loginfail" with the error text.
     */
    public static void autoLogin() {
        Log.i(SDKAcivity.TAG, "autologin----------------");
        EyuApiCallback eyuLoginCallback = new EyuApiCallback() {
            // "fun":"autoLogin" is added before "data" is read, so the tag is present even when
            // "data" or "gameToken" is missing. The token is removed from "data" and added again
            // at the top level below.
            @Override
            public void EyuApiSuccessCallBack(JSONObject obj) {
                // 数据以回调参数返回
                String gameToken = "";
                try {
                    obj.put("fun", "autoLogin");
                    JSONObject objData = obj.getJSONObject("data");
                    Log.i(SDKAcivity.TAG, "obj----------------" + objData.names());
                    gameToken = objData.getString("gameToken");
                    Log.i(SDKAcivity.TAG, "gameToken----------------" + (gameToken.isEmpty() ? "empty" : "received"));
                    objData.remove("gameToken");
                } catch (Exception e) {
                    Log.i(SDKAcivity.TAG, "autologin----------------" + e.getMessage() + e.getStackTrace());
                }
                // The final closing brace is cut off and the field is appended. For example,
                // {"fun":"autoLogin","data":{"uid":"7"}} with token abc becomes
                // {"fun":"autoLogin","data":{"uid":"7"},"gameToken":"abc"}, with the token
                // inserted as is.
                String jsonStr = obj.toString();
                // the token is appended as a top-level field of the message
                jsonStr = jsonStr.substring(0, jsonStr.length() - 1) + ",\"gameToken\":\""
                        + gameToken + "\"}";
                Log.i(SDKAcivity.TAG, "autologin----------------" + obj.toString());
                AndroidToUnity.instance().SendSDKMessage("loginSuccess", jsonStr);
            }

            // The error text is wrapped as a one-key map {"msg": ...} and serialized by
            // AndroidToUnity.JSONStringer.
            @Override
            public void EyuApiFailCallBack(Error error) {
                // 数据以回调参数返回
                Map<String, String> mDic = new HashMap<String, String>();
                mDic.put("msg", error.toString());
                String jsonStr = AndroidToUnity.JSONStringer(mDic);
                AndroidToUnity.instance().SendSDKMessage("loginfail", jsonStr);
            }
        };
        SolmeTorApi.login(_content, eyuLoginCallback);
    }

    /**
     * Expects a JSON object with twelve keys, from roleId through uid. Each is read with
     * getString, so a missing key throws JSONException and no charge starts or message is sent.
     */
    public static void requestSDKCharge(String param) {
        Log.i(SDKAcivity.TAG, "requestSDKCharge----------------");
        JSONObject obj = AndroidToUnity.StringToJsonObject(param);
        if (obj == null) {
            return;
        }
        // A JSONException is printed, while any other exception, for example NumberFormatException
        // for money "abc", ends the method with no log at all.
        try {
            String roleId = obj.getString("roleId");
            String roleName = obj.getString("roleName");
            String roleLevel = obj.getString("roleLevel");
            String serverId = obj.getString("serverId");
            String serverName = obj.getString("serverName");
            String itemId = obj.getString("productId");
            String cpOrderId = obj.getString("cpOrderId");
            String vipLv = obj.getString("vipLevel");
            String ext = obj.getString("remark");
            String money = obj.getString("money");
            String itemName = obj.getString("productName");
            String userId = obj.getString("uid");

            // a non-numeric amount aborts the charge
            Double.valueOf(money);

            // Success sends "chargeSuccess" with an empty payload, and failure sends "chargeFail"
            // carrying the error message.
            EyuApiCallback payCallback = new EyuApiCallback() {

                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    Log.e("支付的成功回调", jsonObject.toString());
                    AndroidToUnity.instance().SendSDKMessage("chargeSuccess", "");
                }

                @Override
                public void EyuApiFailCallBack(Error error) {
                    Log.e("支付的失败回调", error.toString());
                    String jsonStr = error.getMessage();
                    AndroidToUnity.instance().SendSDKMessage("chargeFail", jsonStr);
                }
            };
            // Incoming keys are renamed for the SDK, for example productId to item_id, uid to
            // user_id and remark to ext; pay_code is fixed to "google".
            HashMap<String, String> payParams = new HashMap<>();
            payParams.put("cp_order_id", cpOrderId);
            payParams.put("vip_level", vipLv);
            payParams.put("role_id", roleId);
            payParams.put("role_level", roleLevel);
            payParams.put("role_name", roleName);
            payParams.put("pay_code", "google");
            payParams.put("item_id", itemId);
            payParams.put("server_id", serverId);
            payParams.put("server_name", serverName);
            payParams.put("user_id", userId);
            payParams.put("ext", ext);
            payParams.put("item_name", itemName);

            // The pay model is filled from payParams, and then SolmeTorApi.Pay is called with the
            // activity and the callback.
            EyuPayModel payModel = new EyuPayModel();
            payModel.setPayModelWithMap(payParams);
            SolmeTorApi.Pay(_content, payCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Always returns the literal "unknow"; no lookup is made.
     */
    public static String GetGoogleAdvertisingId() {
        return "unknow";
    }

    // Event Tracking start
    public static void appsflyerUpLoad(String param) {
        // Expects {"eventName":...,"eventValues":{...}}. Every value is read with getString, so
        // {"level":5} is reported as level mapped to "5".
        Log.i(SDKAcivity.TAG, "appsflyerUpLoad----------------" + param);
        JSONObject obj = AndroidToUnity.StringToJsonObject(param);
        if (obj == null) {
            return;
        }
        try {
            String eventName = obj.getString("eventName");
            JSONObject eventsJson = obj.getJSONObject("eventValues");
            HashMap eventValueMap = new HashMap();
            Iterator<String> it = eventsJson.keys();
            String eventValue = "";
            // Fills the map for the SDK and, in the same pass, a log text with one line per pair,
            // such as "key:level,value:5\n".
            while (it.hasNext()) {
                String key = it.next();
                String keyValue = eventsJson.getString(key);
                eventValueMap.put(key, keyValue);
                eventValue = eventValue + "key:" + key + ",value:" + keyValue + "\n";
            }
            Log.i(SDKAcivity.TAG, "appsflyerUpLoad---success:eventName:" + eventName + ",eventValue:" + eventValue);
            // Called only after every key has been copied; an empty eventValues object sends an
            // empty map.
            SolmeTorApi.reportToServer(_content,eventName,eventValueMap);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userCenter() {
        SolmeTorApi.userCenter(_content);
    }

    /**
     * Requires roleId, roleName, serverId and lang; a missing key prints the exception and skips
     * opening the page. The final argument is always false here.
     */
    public static void openFAQPage(String dataStr) {
        JSONObject obj = AndroidToUnity.StringToJsonObject(dataStr);
        if (obj == null) {
            return;
        }
        try {
            String roleId = obj.getString("roleId");
            String roleName = obj.getString("roleName");
            String serverId = obj.getString("serverId");
            String language = obj.getString("lang");
            SolmeTorApi.openFAQPage(_content, roleId, roleName, serverId, language, false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the URL by substring. Text containing "sdkurl_1" opens the SDK privacy URL, text
     * containing "sdkurl_2" opens the protocol URL, and anything else is opened as given.
     * "sdkurl_1" is tested first, so "sdkurl_1,sdkurl_2" opens the privacy URL; UrlStr must be
     * non-null.
     */
    public static void openSDKURL(String UrlStr) {
        Log.i(SDKAcivity.TAG, "openSDKURL----------------" + UrlStr);
        if (UrlStr.indexOf("sdkurl_1") >= 0) {
            String url = SolmeTorApi.getPrivacyUrl();
            Log.i(SDKAcivity.TAG, "openSDKURL--------------step1-" + url);
            SolmeTorApi.openPurposeUrl(_content, url, false);
        } else if (UrlStr.indexOf("sdkurl_2") >= 0) {
            String url = SolmeTorApi.getProtocolUrl();
            Log.i(SDKAcivity.TAG, "openSDKURL--------------step2-" + url);
            SolmeTorApi.openPurposeUrl(_content, url, false);
        } else {
            Log.i(SDKAcivity.TAG, "openSDKURL---------------step3-" + UrlStr);
            SolmeTorApi.openPurposeUrl(_content, UrlStr, false);
        }
    }


    /**
     * Joins two string resources with "|", so "A" and "B" give "A|B". If either lookup throws, for
     * example while _content is still null, the method returns "".
     */
    public static String GetHealthTips() {
        String tips = "";
        try {
            String tips1 = _content.getString(R.string.healthtips1);
            String tips2 = _content.getString(R.string.healthtips2);
            tips = tips1 + "|" + tips2;
        } catch (Exception e) {
            Log.i(SDKAcivity.TAG, "GetHealthTips---------------" + tips);
        }
        return tips;
    }


    /**
     * Takes a JSON array of product IDs such as ["gem_1","gem_2"], copies them into a List and
     * asks the SDK for their details. Success sends the SDK JSON as "requireItemPriceSuccess", and
     * failure sends the error message as "requireItemPriceFail".
     */
    public static void requireItemPrice(String dataStr) {
        Log.i(SDKAcivity.TAG, "requireItemPrice----------------");
        JSONArray obj = AndroidToUnity.StringToJsonArray(dataStr);
        if (obj == null) {
            return;
        }
        try {
            List<String> productIDArray = new ArrayList<String>();
            // Order is kept, and an empty array is passed on as an empty list.
            for (int index = 0; index < obj.length(); ++index) {
                String productID = obj.getString(index);
                productIDArray.add(productID);
            }
            EyuApiCallback callback = new EyuApiCallback() {
                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    String jsonStr = jsonObject.toString();
                    AndroidToUnity.instance().SendSDKMessage("requireItemPriceSuccess", jsonStr);
                }

                @Override
                public void EyuApiFailCallBack(Error error) {
                    String jsonStr = error.getMessage();
                    AndroidToUnity.instance().SendSDKMessage("requireItemPriceFail", jsonStr);
                }
            };
            SolmeTorApi.eyuSDKRequestGoogleSkuDetail(_content, productIDArray, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies seven fields into SDK keys, such as serverId to server_id and lang to language. Any
     * missing field throws before the SDK is called.
     */
    public static void getActivityConfig(String dataStr) {
        Log.i(SDKAcivity.TAG, "call getAtivityConfig function---------------!! " + dataStr);
        JSONObject obj = AndroidToUnity.StringToJsonObject(dataStr);
        if (obj == null) {
            return;
        }
        try {
            HashMap extendsParams = new HashMap();
            extendsParams.put("server_id", obj.getString("serverId"));
            extendsParams.put("server_name", obj.getString("serverName"));
            extendsParams.put("role_id", obj.getString("roleId"));
            extendsParams.put("role_name", obj.getString("roleName"));
            extendsParams.put("role_level", obj.getString("roleLevel"));
            extendsParams.put("vip_level", obj.getString("vipLevel"));
            extendsParams.put("language", obj.getString("lang"));

            EyuApiCallback callback = new EyuApiCallback() {
                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    String jsonStr = jsonObject.toString();
                    Log.i(SDKAcivity.TAG, "get url success : a2uStr" + jsonStr);
                    AndroidToUnity.instance().SendSDKMessage("activityConfigCallback", jsonStr);
                }

                // Failure is only logged; no event is sent back.
                @Override
                public void EyuApiFailCallBack(Error error) {
                    Log.i(SDKAcivity.TAG, "get url fail : a2uStr" + error.toString());
                }
            };

            SolmeTorApi.getActivityConfig(_content, extendsParams,callback );


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes true as the last argument, where openFAQPage and openSDKURL pass false.
     */
    public static void openActivityWeb(String url) {
        Log.i(SDKAcivity.TAG, "openActivityWeb----------------" + url);
        SolmeTorApi.openActivityWeb(_content, url, true);
    }

}
