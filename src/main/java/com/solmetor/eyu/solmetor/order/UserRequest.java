/*
 * Sends account requests for the logged-in user, who is named by EyuTool.getUserLoginName:
 * deleting the account, and looking up friends by their open ids. Each request is a
 * BaseDataRequest whose data map RequestEncryptor turns into the posted form map. Outcomes go only
 * to the EyuApiCallback, from inside the HTTP handler.
 */
package com.solmetor.eyu.solmetor.order;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.crypto.RequestEncryptor;
import com.solmetor.eyu.solmetor.network.HttpHelper;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.response.ApiResponse;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.BaseDataRequest;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooGsonUtil;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 用户请求
 * </pre>
 */
public final class UserRequest {

    /**
     * 注销
     *
     * @param context
     * @param callback
     */
    public static void requestUserDel(Context context, EyuApiCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        BaseDataRequest baseDataRequest = new BaseDataRequest().create(context);
        // The user to delete is always the current login name, never one the caller chooses.
        baseDataRequest.data.put("user_id", EyuTool.getUserLoginName());
        RequestEncryptor.encryptMap(map, baseDataRequest);
        ClientLog.showLogHttp(ApiConfig.USER_DEL_URL(), GYooGsonUtil.toJson(baseDataRequest));
        HttpHelper.post(ApiConfig.USER_DEL_URL(), map, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ClientLog.showLogI("networkWithUserDel" + statusCode + " error_msg " + error_msg);
                JSONObject errorJson = new JSONObject();
                try {
                    // The failure JSON is built by hand here, with code 11028, a fixed
                    // network-error message and the handler's error text.
                    errorJson.put("result", ErrorConst.CODE_11028);
                    errorJson.put("msg", "网络连接错误");
                    errorJson.put("error", error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.EyuApiFailCallBack(new Error(errorJson.toString()));
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ClientLog.showLogI("networkWithUserDel" + response.toString());
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    // A successful delete clears the stored user token before the caller is told.
                    SPUtils.getInstance().put(ApiConfig.eyuUserTokenKey, "");
                    callback.EyuApiSuccessCallBack(response);
                } else {
                    callback.EyuApiFailCallBack(new Error(response.toString()));
                }
            }
        }, "userdel");
    }

    /**
     * 好友请求
     *
     * @param context
     * @param openIds
     * @param loginType
     * @param callback
     */
    public static void requestUserFriends(Context context, List<String> openIds, String loginType, EyuApiCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        BaseDataRequest baseDataRequest = new BaseDataRequest().create(context);
        // The user id is set both in the user block and in data, so it is present in both places
        // of the encrypted request.
        baseDataRequest.user.user_id = EyuTool.getUserLoginName();
        baseDataRequest.data.put("user_id", EyuTool.getUserLoginName());
        baseDataRequest.data.put("login_type", loginType);
        // The open_ids list goes into the data map as it is, and the encryptor serialises it with
        // the rest of the request.
        baseDataRequest.data.put("open_ids", openIds);
        RequestEncryptor.encryptMap(map, baseDataRequest);
        ClientLog.showLogHttp(ApiConfig.USER_FRIENDS_URL(), GYooGsonUtil.toJson(baseDataRequest));
        HttpHelper.post(ApiConfig.USER_FRIENDS_URL(), map, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ClientLog.showLogI("requestUserFriends" + statusCode + " error_msg " + error_msg);
                callback.EyuApiFailCallBack(new Error(error_msg));
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ClientLog.showLogI("requestUserFriends" + response.toString());
                try {
                    // Only a result of exactly 1 counts as success; a missing result reads as 0
                    // through optInt.
                    if (response.optInt("result") == 1) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            JSONObject friends_list = data.optJSONObject("friends_list");
                            if (friends_list != null) {
                                // Only the friends_list object is handed on, not the whole
                                // response.
                                callback.EyuApiSuccessCallBack(friends_list);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every other outcome ends here with "No Friends". For example,
                // {"result":1,"data":{}} has no friends_list, and a result of 0 skips the checks,
                // so both fail the same way.
                callback.EyuApiFailCallBack(new Error( "No Friends"));
            }
        }, "UserFriends");
    }
}
