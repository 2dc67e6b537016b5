/*
 * Drives Facebook sign-in and friend-list retrieval through one shared instance. facebookInit must
 * run first: it stores the activity, creates the callback manager, registers the single login
 * callback and picks the read permissions. login starts a fresh sign-in; on success the token is
 * saved to SPUtils and passed to getLoginInfo for the server call. getUserFriends checks the saved
 * bind list and renews the token if needed, with the refreshing flag steering the shared login
 * callback to friendsCallback. It then pages through Graph friends and maps them to server user
 * ids through UserRequest.
 */
package com.solmetor.eyu.solmetor.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.LoginParmasBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.order.UserRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * facebook登录
 */
public class FacebookLogin
{

    public Activity activity;
    /**
     * Created lazily by getInstance; volatile so that a thread reading it as non-null also sees a
     * fully built object.
     */
    public static volatile FacebookLogin facebookLogin;
    /**
     * Set by a successful login or token refresh. requestFriendsPage sends it with every Graph
     * call, and getUserFriends treats null or expired as needing renewal.
     */
    public AccessToken accessToken;
    /**
     * 登录权限
     */
    public List<String> permissions = Collections.emptyList();
    public LoginManager loginManager;
    /**
     * Returned by getCallbackManager so the host can forward activity results to it. The login
     * callback registered in facebookInit is attached to this manager.
     */
    public CallbackManager callbackManager;

    /**
     * Assigned by login. onCancel, onError and getLoginInfo report the sign-in outcome through it.
     */
    public EyuApiCallback loginCallback;
    /**
     * Assigned by getUserFriends when the token must be renewed. It receives the result of that
     * renewal while refreshing is true.
     */
    public EyuApiCallback friendsCallback;


    /**
     * Set only when a token refresh fails in facebooklogin, and cleared by the next login
     * callback. While true, that callback reports to friendsCallback instead of the login flow.
     */
    public boolean refreshing = false;
    /**
     * Holds the paging object JSON of each friends page fetched since the last page 1. Entry n-1
     * holds the cursors for page n+1; for example, after pages 1 and 2 the size is 2 and page 3
     * reads entry 1.
     */
    public List<String> paging_history = new ArrayList<>();


    public static FacebookLogin getInstance()
    {
        if (facebookLogin == null)
        {
            // The second null check inside the lock stops two threads that both passed the first
            // check from creating two instances.
            synchronized (FacebookLogin.class)
            {
                if (facebookLogin == null)
                {
                    facebookLogin = new FacebookLogin();
                }
            }
        }
        return facebookLogin;
    }

    /**
     * Facebook初始化
     */
    public void facebookInit(final Activity activity)
    {
        this.activity = activity;

        // Each call creates a new manager and registers a new callback on the shared LoginManager.
        // Only the manager from the latest call reaches getCallbackManager.
        callbackManager = CallbackManager.Factory.create();
        loginManager = ensureLoginManager(activity);
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    //facebook授权成功
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        ClientLog.showLogI("facebook onSuccess");
                        // The token is kept in memory for Graph requests and also written to
                        // SPUtils under the user id and token keys.
                        accessToken = loginResult.getAccessToken();

                        //授权信息存档本地
                        SPUtils.getInstance().put(ApiConfig.facebookUserIdKey,accessToken.getUserId());
                        SPUtils.getInstance().put(ApiConfig.facebookTokenKey,accessToken.getToken());

                        // A normal sign-in continues to the server login. A re-authorization for
                        // friends only releases the waiting friends request, with an empty result.
                        if(!refreshing)
                        {
                            //获取登录信息
                            FacebookLogin.getInstance().getLoginInfo(accessToken);
                        }
                        else
                        {
                            refreshing = false;
                            if(friendsCallback != null)
                            {
                                friendsCallback.EyuApiSuccessCallBack(new JSONObject());
                            }

                        }


                    }

                    @Override
                    public void onCancel() {

                        ClientLog.showLogI("facebook onCancel");
                        // A cancel during re-authorization fails the pending friends request.
                        // Otherwise loginCallback gets an Error whose message is JSON text holding
                        // the CODE_11031 code and its localized message.
                        if(refreshing)
                        {
                            refreshing = false;
                            if(friendsCallback != null)
                            {
                                friendsCallback.EyuApiFailCallBack(new Error("Get AccessToken Cancel"));
                            }
                        }
                        else
                        {
                            JSONObject obj = new JSONObject();
                            try
                            {
                                obj.put("result", ErrorConst.CODE_11031);
                                obj.put("msg", ErrorConst.getErrorMsg(activity,ErrorConst.CODE_11031));
                                // SolmeTorApi is notified before the failure reaches
                                // loginCallback. If loginCallback is still null because login was
                                // never called, the exception is caught and logged.
                                SolmeTorApi.handleCancleOrTokenOutTime();
                                Error error = new Error(obj.toString());
                                loginCallback.EyuApiFailCallBack(error);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Same routing as onCancel, but the login path reports the CODE_11032
                        // code.
                        if(refreshing)
                        {
                            refreshing = false;
                            if(friendsCallback != null)
                            {
                                friendsCallback.EyuApiFailCallBack(new Error("Get AccessToken Failed"));
                            }
                        }
                        else
                        {
                            JSONObject obj = new JSONObject();
                            if (error != null)
                            {
                                ClientLog.showLogI("facebook onError " + error.toString() + " " + error.getMessage());
                            }
                            try
                            {
                                obj.put("result", ErrorConst.CODE_11032);
                                obj.put("msg", ErrorConst.getErrorMsg(activity,ErrorConst.CODE_11032));
                                SolmeTorApi.handleCancleOrTokenOutTime();
                                Error loginError = new Error(obj.toString());
                                loginCallback.EyuApiFailCallBack(loginError);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // If the gyoo_facebook_friends string resource equals "true", user_friends is requested,
        // which the Graph friends request needs. A missing resource throws and falls back to
        // public_profile only.
        try {
            String friendsSetting = activity.getString(ResourceUtil.getStringId(activity, "gyoo_facebook_friends"));
            if (!TextUtils.isEmpty(friendsSetting) && friendsSetting.equals("true")) {
                permissions = Arrays.asList("public_profile", "user_friends");
            } else {
                permissions = Arrays.asList("public_profile");
            }
        } catch (Exception e) {
            permissions = Arrays.asList("public_profile");
        }
    }

    /**
     * 拉好友前，校验令牌的合法性
     * @param activity
     * @param callback
     */
    public void facebooklogin(final Activity activity, final EyuApiCallback callback)
    {
        // First tries a silent refresh of the current token; on success it stores the token and
        // reports success to callback directly. On failure it sets refreshing and starts an
        // interactive login, whose result arrives through friendsCallback rather than callback.
        // getUserFriends passes the same object as both. If the app id is empty, nothing is
        // reported at all; a missing resource fails callback with an empty Error.
        try {
            String facebook_app_id = activity.getString(ResourceUtil.getStringId(activity, "facebook_app_id"));
            if (!TextUtils.isEmpty(facebook_app_id))
            {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        FacebookLogin.this.accessToken = accessToken;
                        callback.EyuApiSuccessCallBack(new JSONObject());
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        refreshing = true;

                        ensureLoginManager(activity).logInWithReadPermissions(activity, permissions);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.EyuApiFailCallBack(new Error());
        }
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }






    /**
     * 获取登录信息
     */
    public void getLoginInfo(AccessToken token) {

        // The Facebook user id becomes the login id and the token string is sent as is.
        LoginParmasBean loginParmasBean = new LoginParmasBean();
        loginParmasBean.login_id = token.getUserId();
        loginParmasBean.token = token.getToken();

        // The value of signInAction picks the server call. unbindAction and bindAction select the two binding variants;
        // any other value performs a plain login.
        if (ApiConfig.signInAction == ApiConfig.unbindAction) {
            NetworkApi.networkWithUnBinding(activity,
                    loginCallback, ApiConfig.facebookLoginType,
                    loginParmasBean);

        } else if (ApiConfig.signInAction == ApiConfig.bindAction) {
            NetworkApi.networkWithBinding(activity,
                    loginCallback, ApiConfig.facebookLoginType,
                    loginParmasBean);
        } else {

            NetworkApi.networkWithLogin(activity, loginCallback,
                    loginParmasBean, ApiConfig.facebookLoginType);
        }
    }

    /**
     * 拉取Facebook好友
     */
    public void getUserFriends(final int limit, final int page, final EyuApiCallback callback)
    {
        ClientLog.showLogI("getUserFriends start");


        // Friends are fetched only when "facebook" is in the JSON array saved under bindListKey. A
        // missing or unparseable list counts as not bound.
        boolean isBind =false;
        String channelArrJson = SPUtils.getInstance().getString(ApiConfig.bindListKey);
        if(!TextUtils.isEmpty(channelArrJson))
        {
            try
            {
                JSONArray bindJsonArray = new JSONArray(channelArrJson);
                for(int k = 0; k < bindJsonArray.length(); k++)
                {
                    String channel = bindJsonArray.getString(k);
                    if("facebook".equals(channel))
                    {
                        isBind = true;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ClientLog.showLogI(e.toString());
            }
        }
        if(isBind)
        {
            // With a missing or expired token, the caller's callback is wrapped in
            // friendsCallback. The requested page is fetched once the token is renewed, and
            // renewal failures pass straight through.
            if (accessToken == null || accessToken.isExpired())
            {
                //accessToken 失效
                ClientLog.showLogI("accessToken is Expired");
                friendsCallback = new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject result)
                    {
                        requestFriendsPage(limit,page, callback);
                    }

                    @Override
                    public void EyuApiFailCallBack(Error error) {
                        callback.EyuApiFailCallBack(error);
                    }
                };
                // Uses the activity stored by facebookInit, not one supplied by the caller.
                facebooklogin(activity, friendsCallback);

            }
            else
            {
                //accessToken有效;
                requestFriendsPage(limit,page, callback);
            }
        }
        else
        {
            callback.EyuApiFailCallBack(new Error("not bind facebook"));
        }


    }

    /**
     * @param activity
     * @param callback 登录回调
     */
    public void login(Activity activity, EyuApiCallback callback) {



        // Only checks that the facebook_app_id string resource resolves; if the lookup throws,
        // login stops with IllegalStateException.
        try
        {
            activity.getString(ResourceUtil.getStringId(activity, "facebook_app_id"));
        }
        catch (Exception e)
        {

            throw new IllegalStateException("facebook_app_id 不存在,请查看接入文档");
        }

        loginCallback = callback;
        // An inactive current token clears the saved id and token. The SDK session is then always
        // logged out, so the user authorizes again.
        if (!AccessToken.isCurrentAccessTokenActive())
        {
            logout();
        }
        if (loginManager != null)
        {
            loginManager.logOut();
        }

        // The outcome arrives only through the callback that facebookInit registered, using the
        // permissions chosen there.
        ensureLoginManager(activity).logInWithReadPermissions(activity, permissions);
    }

    /**
     * Clears the saved id and token by writing empty strings. The SDK session and the in-memory
     * token stay as they are.
     */
    public void logout() {
        SPUtils.getInstance().put(ApiConfig.facebookUserIdKey,"");
        SPUtils.getInstance().put(ApiConfig.facebookTokenKey,"");
    }

    /**
     * Fetches the LoginManager singleton on first use. If that throws, the SDK is initialized with
     * the application context and the fetch is retried; a second failure propagates to the caller.
     */
    public final LoginManager ensureLoginManager(Activity activity) {
        try {
            if (loginManager == null)
            {
                loginManager = LoginManager.getInstance();
            }

        } catch (Exception e) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            e.printStackTrace();
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    /**
     * Page 1 clears the history and asks for the first limit friends. Page n>1 is allowed only
     * when the history holds exactly n-1 entries, so pages must be requested in order. Its entry
     * n-2 must have a non-empty next and a cursors.after value, which is sent as after. For
     * example, page 3 with history size 2 reads entry 1. Skipped or repeated pages, or a page past
     * the last, fail with "Page Error".
     */
    public final void requestFriendsPage(int limit, int page,final EyuApiCallback callback)
    {
        Bundle parameters = new Bundle();


        boolean isOk = true;
        if(page == 1)
        {
            paging_history.clear();
            parameters.putInt("limit", limit);
        }
        else
        {
            if(paging_history.size()+1 == page)
            {
                try
                {
                    String last_paging = paging_history.get(page-2);
                    JSONObject lastpagingobj = new JSONObject(last_paging);
                    if(!TextUtils.isEmpty(lastpagingobj.optString("next")))
                    {
                        JSONObject cursors = lastpagingobj.optJSONObject("cursors");
                        if(cursors != null)
                        {
                            String after = cursors.optString("after");
                            if(!TextUtils.isEmpty(after))
                            {
                                parameters.putInt("limit", limit);
                                parameters.putString("after", after);
                            }
                            else
                            {
                                isOk = false;
                            }
                        }
                        else
                        {
                            isOk = false;
                        }

                    }
                    else
                    {
                        isOk = false;
                    }
                }
                catch (Exception e)
                {
                    isOk = false;
                    ClientLog.showLogW("getUserFriends error:"+e.toString());
                }
            }
            else
            {
                isOk =false;
            }


        }
        if(isOk)
        {
            GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray objects, GraphResponse response)
                {

                    ClientLog.showLogI("getUserFriends:"+response.getJSONObject());
                    ClientLog.showLogI("getUserFriends:"+objects);


                    ClientLog.showLogI("userid:"+objects);
                    List<String> openIds = new ArrayList<String>();


                    JSONObject openInfo = new JSONObject();

                    try
                    {
                        // An empty page sends no paging entry and fails with "FB No Friend".
                        if (objects.length() > 0)
                        {
                            if(response.getJSONObject() != null)
                            {
                                JSONObject paging = response.getJSONObject().optJSONObject("paging");
                                if(paging != null)
                                {
                                    // Paging is recorded only for pages that returned friends. If
                                    // its next is empty, a request for the following page is
                                    // rejected.
                                    paging_history.add(paging.toString());
                                }
                            }
                            int length = objects.length();

                            for (int i = 0; i < length; i++)
                            {
                                JSONObject object = objects.getJSONObject(i);
                                if(object != null)
                                {
                                    // A friend without an id throws, sending the whole page to the
                                    // catch and the "FB No Friend" failure. The paging entry is
                                    // already recorded by then.
                                    String uid = object.getString("id");
                                    openIds.add(uid) ;
                                    // openIds keeps Graph order, while openInfo is keyed by id, so
                                    // a repeated id overwrites its earlier details.
                                    openInfo.put(uid,object);
                                }
                            }
                            ClientLog.showLogI("getUserFriends openid:"+openIds);
                            ClientLog.showLogI("getUserFriends openInfo:"+openInfo);

                            requestFriendsInfo(openIds,openInfo,callback);

                            // Returning here skips the "FB No Friend" failure below.
                            // requestFriendsInfo reports the final result.
                            return;
                        }


                    }
                    catch (Exception e)
                    {
                        ClientLog.showLogI("error:"+e.toString());
                        e.printStackTrace();
                    }
                    callback.EyuApiFailCallBack(new Error("FB No Friend"));
                }
            });
            request.setParameters(parameters);

            request.executeAsync();
        }
        else
        {
            callback.EyuApiFailCallBack(new Error("Page Error,Please increment the request"));
        }
    }


    /**
     * The collected open ids go to UserRequest with channel "facebook". The results object is read
     * as a map from open id to server user id, and the reply is built as uid, channel and
     * friends_list.
     */
    public final void requestFriendsInfo(final List<String> openIds,final JSONObject openInfo,final EyuApiCallback callback)
    {
        if(openIds.size()>0)
        {
            UserRequest.requestUserFriends(activity,openIds,"facebook", new EyuApiCallback() {
                @Override
                public void EyuApiSuccessCallBack(JSONObject results) {

                    JSONObject data = new JSONObject();

                    try
                    {
                        JSONArray jsonArray = new JSONArray();
                        data.put("uid",EyuTool.getUserLoginName());
                        data.put("channel","facebook");


                        for(int i = 0; i < openIds.size(); i++)
                        {
                            // Friends with no mapped user id are logged and left out of
                            // friends_list.
                            String userid = results.optString(openIds.get(i));
                            if(!TextUtils.isEmpty(userid))
                            {
                                JSONObject friend = new JSONObject();
                                friend.put("openid",openIds.get(i));
                                friend.put("userid",userid);
                                JSONObject friendInfo = openInfo.optJSONObject(openIds.get(i));
                                if(friendInfo != null)
                                {

                                    friend.put("nickname",friendInfo.optString("name"));
                                    // The gender is always 2; nickname comes from name, and
                                    // picture from picture.data.url when that value is non-empty.
                                    friend.put("gender",2);
                                    JSONObject pictureObj = friendInfo.optJSONObject("picture");
                                    if(pictureObj != null)
                                    {
                                        JSONObject picData = pictureObj.optJSONObject("data");
                                        if(picData != null)
                                        {

                                            String url = picData.optString("url");
                                            if(!TextUtils.isEmpty(url))
                                            {
                                                friend.put("picture",url);
                                            }
                                        }
                                    }
                                }
                                jsonArray.put(friend);
                            }
                            else
                            {
                                ClientLog.showLogI("requestSdkUserFriends values null");
                            }
                        }
                        // If an exception stops the build early, data may lack friends_list.
                        // Success is still reported with whatever was built.
                        data.put("friends_list",jsonArray);

                        ClientLog.showLogI("requestSdkUserFriends resultObj:"+data);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        ClientLog.showLogI(e.toString());
                    }


                    // The null check only covers the server reply paths. The empty-list branch
                    // below calls callback directly.
                    if (callback != null)
                    {
                        callback.EyuApiSuccessCallBack(data);
                    }


                }

                @Override
                public void EyuApiFailCallBack(Error error) {
                    if (callback != null)
                    {
                        callback.EyuApiFailCallBack(error);
                    }
                }
            });
        }
        else
        {
            callback.EyuApiFailCallBack(new Error("FB No Friend"));
        }
    }

    /**
     * facebook登录信息监听
     */
    public interface FacebookListener {
    }


    public void setFacebookListener(FacebookListener facebookListener) {
    }

}
