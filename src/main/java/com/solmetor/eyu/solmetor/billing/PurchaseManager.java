/*
 * Runs in-app purchases through the Play Billing client. It looks up SkuDetails and opens the
 * purchase dialog with an account id that packs user, amount, currency, rate and type. It then has
 * the server verify each bought order, consumes or acknowledges it on Play, and reports the sale.
 * One shared instance holds the client, the pendingProfileId and payCallback of the order the
 * player is waiting on, and processingOrders, the profile ids whose verification is under way,
 * which the restart checks skip. Verification runs through processPurchase, which consults an
 * order table, and through NotifyCallback, which retries with delays and ends in
 * consumeOrAcknowledge and handlePurchaseResult. init must have connected the client first,
 * because the query and launch methods take their failure branch while isReady is false.
 */
package com.solmetor.eyu.solmetor.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.dialog.PayChannelDialog;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.orderdb.OrderDbHelper;
import com.solmetor.eyu.solmetor.product.OrderStatus;
import com.solmetor.eyu.solmetor.product.OrderIds;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.ResponseEntity;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.http.ApiResponseFactory;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooLog;
import com.solmetor.eyu.solmetor.core.base.util.ParserJsonUtils;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.VeDateUtil;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.appsfly.AppsFlyerReport;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.facebook.FacebookReport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 付费
 */
public class PurchaseManager {
    /**
     * Replaced by each init call. The query, launch, consume and acknowledge methods all use
     * whichever client is current, and onDestroy ends its connection without clearing the field.
     */
    public BillingClient billingClient;
    /**
     * Holds the profile ids of purchases between processPurchase and the end of verification; only
     * the keys matter, and every value put is an empty string. consumeOrAcknowledge, a recorded or
     * fresh verification failure, and NotifyCallback running out of retries remove entries. Both
     * queryPurchases methods skip any profile id still present.
     */
    public ConcurrentHashMap<String, String> processingOrders = new ConcurrentHashMap<>(); // 正在订单确认中
    /**
     * Created lazily by getInstance; volatile so that a thread reading it outside the lock sees a
     * fully constructed object.
     */
    public static volatile PurchaseManager instance = null;
    /**
     * Set by orderNextBilling, or by the takeover of an earlier order in queryPurchases.
     * handlePurchaseResult calls payCallback only for the purchase whose profile id equals this
     * value, and the update listener files its failure reports against it.
     */
    public String pendingProfileId; //最近发起支付的单mObfuscatedProfileId
    /**
     * The game's answer channel for the pending order, replaced together with pendingProfileId. It
     * may be null, so each use checks it first.
     */
    public EyuApiCallback payCallback;
    /**
     * @return PurchaseManager
     */
    public static PurchaseManager getInstance() {
        // Double-checked locking: the outer check keeps calls after the first lock-free, and the
        // inner check stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }


    /**
     * Sends a finished purchase to the attribution services. product_id is first mapped to
     * order_id in the "order_spfile" preferences, and the subscription check in queryPurchases()
     * reads that entry so the same order is not reported twice. AppsFlyer events go out only when
     * the account id splits into more than three fields and the fourth is "1". Each block has its
     * own try, so a failed AppsFlyer report still lets the Facebook report run.
     */
    public void handleReport(String accountid, String order_id, String google_order_id, String product_id,
                             String item_name, double value) {
        try {
            SPUtils spUtils = SPUtils.getInstance("order_spfile");
            spUtils.put(product_id, order_id);
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            String[] arrayAccountid = splitOrderInfo(accountid);
            // In an account id built by orderNextBilling with payItemBean set, the fourth field is
            // the exchangeRate argument, so querySkuTest's "0" leaves this block out.
            if (arrayAccountid.length > 3 ) {
                if ("1".equals(arrayAccountid[3])) {
                    String strUserId = arrayAccountid[0];
                    eventValue.put("user_id", strUserId);
                    eventValue.put("af_revenue", value);
                    eventValue.put("af_currency", getCurrency(accountid));
                    eventValue.put("af_content", buildReportJson(google_order_id, order_id, getUserId(accountid), "", 0, item_name));
                    AppsFlyerReport.getInstance().report(Utils.getApp(), EyuReportEventName.EYU_PURCHASE, eventValue);
                    // PropInitUtil.getReportPrice returns an optional extra event name for this
                    // value. When it returns one, the same parameters are sent again under that
                    // name, with af_price in place of af_revenue.
                    String pricetag = PropInitUtil.getReportPrice(Utils.getApp(), value);
                    if (!TextUtils.isEmpty(pricetag)) {
                        HashMap<String, Object> priceEventValue = new HashMap<String, Object>();
                        priceEventValue.putAll(eventValue);
                        priceEventValue.remove("af_revenue");
                        priceEventValue.put("af_price", value);
                        AppsFlyerReport.getInstance().report(Utils.getApp(), pricetag, priceEventValue);
                    }
                    NetworkApi.networkReportPay(order_id);
                }
            }
        } catch (Exception e) {
            Log.i(ApiConfig.logTag,e.toString());
        }
        try {
            // The Facebook event is sent only when eventFacebookMap has a fb_mobile_purchase
            // entry, whose value becomes the first argument to sdkReport. Any exception here is
            // swallowed.
            if(EyuHeader.eventFacebookMap != null){
                if(EyuHeader.eventFacebookMap.containsKey("fb_mobile_purchase")){
                    Bundle params = new Bundle();
                    params.putDouble("fb_price", value);
                    params.putString("fb_currency", getCurrency(accountid));
                    params.putString("fb_content", buildReportJson(google_order_id, order_id, getUserId(accountid), "", 0, item_name));
                    ClientLog.showLogI("EVENT_PARAM_CONTENT:"+ buildReportJson(google_order_id, order_id, getUserId(accountid), "", 0, item_name));
                    ClientLog.showLogI("EVENT_PARAM_CONTENT:"+ getCurrency(accountid));
                    ClientLog.showLogI("EVENT_PARAM_CONTENT:"+value);
                    FacebookReport.getInstance().sdkReport(EyuHeader.eventFacebookMap.get("fb_mobile_purchase"), value, params);
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * 初始化billingClient
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Any earlier client's connection is ended and the field cleared before a new client is
        // built. init can therefore be called again to recover, which PayChannelTask does when the
        // client is not ready.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (billingClient == null) {
            // The new client sends every purchase-dialog result to purchasesUpdatedListener.
            // enablePendingPurchases lets pending purchases reach that listener, where state 2
            // counts as not purchased and is reported as a failure.
            billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        /**开始链接和结束链接成对使用*/
        if (!billingClient.isReady()) {
            Log.i(ApiConfig.logTag, "BillingClient: Start connection...");
            // startConnection is asynchronous, so isReady stays false until setup finishes and
            // calls made right after init take their not-ready branches. Setup results and
            // disconnects are only logged, and nothing here reconnects.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    /**断开链接*/
                    Log.i(ApiConfig.logTag,"onBillingServiceDisconnected");

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Log.i(ApiConfig.logTag,"onBillingSetupFinished:==== responseCode：===="+responseCode+"=========="+debugMessage);

                }
            });
        }
    }


    /**
     *  监听服务是否准备就绪
     * @return boolean
     */
    public boolean isReady(){
        // The guard used by each query and launch entry point. It is false before init, while the
        // connection is being set up, and after onDestroy.
        return billingClient != null && billingClient.isReady();
    }




    /**
     * 谷歌购买调用支付界面流程
     * @param activity Activity
     * @param mBillingFlowParams BillingFlowParams
     * @param obfuscatedProfileId String 订单ID
     * @return int
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams mBillingFlowParams,String obfuscatedProfileId) {

        // Returns Play's response code for opening the dialog. OK only means the dialog opened;
        // the purchase outcome arrives later in purchasesUpdatedListener. When the client is not
        // ready, code 21027 is reported against the order and payEnabled is set back to true
        // before the launch call below.
        if (!isReady()) {
            if(!TextUtils.isEmpty(obfuscatedProfileId)) {
                NetworkApi.networkWithPayFail(obfuscatedProfileId,2,String.valueOf(ErrorConst.CODE_21027),"launchBillingFlow: BillingResponse !isReady");
            }
            EyuSdkManager.getInstance().payEnabled = true;
            Log.i(ApiConfig.logTag, "launchBillingFlow: BillingClient is not ready");
        }
        /**启动谷歌支付框*/
        BillingResult billingResult = billingClient.launchBillingFlow(activity, mBillingFlowParams);
        int resultCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.i(ApiConfig.logTag, "launchBillingFlow: BillingResponse " + resultCode + " " + debugMessage);
        // Any code other than OK is reported as a pay failure carrying that code, pay is
        // re-enabled, and payCallback, when set, gets error 21027 with the code and the debug
        // message.
        if (resultCode != BillingClient.BillingResponseCode.OK) {
            Log.i(ApiConfig.logTag, "launchBillingFlow: BillingClient " + resultCode);
            if(!TextUtils.isEmpty(obfuscatedProfileId)) {
                NetworkApi.networkWithPayFail(obfuscatedProfileId,2,String.valueOf(resultCode), "launchBillingFlow: BillingResponse " + resultCode + " " + debugMessage);
            }
            //确认付款的按钮设置为可点击状态
            EyuSdkManager.getInstance().payEnabled = true;
            if (payCallback != null) {
                payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_21027, "launchBillingFlow error : " + resultCode + " " + debugMessage, ""));
            }
        }
        return resultCode;
    }

    /**
     * @param obfuscatedProfileId String 订单ID
     * @param orderId             String 谷歌订单ID
     * @param token               String  purchaseToken
     * @param callback            回调
     */
    public void notifyGoogle(String obfuscatedProfileId, String orderId, String token, EyuApiCallback callback, boolean notify) {
        // Sends the order's profile id, Play order id and purchase token through
        // NetworkApi.newworkWithNotifyGoogle and passes the outcome on to callback unchanged. In
        // processPurchase that callback is a NotifyCallback, which decides between a delayed
        // retry, consuming the purchase and giving up.
        NetworkApi.newworkWithNotifyGoogle(new EyuApiCallback() {
            @Override
            public void EyuApiFailCallBack(Error e) {
                Log.e(ApiConfig.logTag, e.toString());
                int errorCode = 0;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(e.getMessage());
                    errorCode = jsonObject.getInt("result");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (callback != null) {
                    callback.EyuApiFailCallBack(e);
                }
            }


            @Override
            public void EyuApiSuccessCallBack(JSONObject data) {
                Log.e(ApiConfig.logTag, data.toString());
                if (callback != null) {
                    callback.EyuApiSuccessCallBack(data);
                }
            }
        }, obfuscatedProfileId, orderId, token);

    }


    /**
     * 释放billingClient 和 消息监听
     */
    public void onDestroy() {
        // Only a ready client is disconnected. The field is not cleared, so the old client makes
        // isReady false and every billing call fails early until init builds a new client.
        if (billingClient != null && billingClient.isReady()) {
            Log.i(ApiConfig.logTag, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * 购买商品
     *
     * @param activity      Activity
     * @param profileId     订单mObfuscatedProfileId
     * @param exchangeRate  String
     * @param callback      EyuApiCallback
     * @param skuDetails    SkuDetails
     */
    public void orderNextBilling(Activity activity, String profileId, String exchangeRate, EyuApiCallback callback,
                                 final SkuDetails skuDetails) {
        // Stored before the launch so that the update listener and handlePurchaseResult can tie
        // the result to this order and this caller.
        this.pendingProfileId = profileId;
        this.payCallback = callback;
        String strAccountId;
        // With payItemBean set, the account id joins login name, money, currency, exchange rate
        // and type with "#". The currency is left blank for usd, and the type is "s" for
        // subscription and "a" otherwise. For example login u123, money 499, usd, rate 1 and a
        // one-time item give "u123#499##1#a". getUserId reads that as u123, getOrderAmount as
        // 4.99, getCurrency as usd and getProductType as a.
        if(EyuHeader.payItemBean != null) {
            strAccountId=EyuTool.getUserLoginName() + "#" + EyuHeader.payItemBean.money + "#"+ ("usd".equals(EyuHeader.payItemBean.currency) ? "" : EyuHeader.payItemBean.currency) +
                    "#" + exchangeRate + "#" + ("subscription".equals(EyuHeader.payItemBean.product_type) ?  "s" : "a");
            ClientLog.showLogI("orderNextBilling strAccountId:"+ strAccountId + "===" +strAccountId.length() );
        } else {
            // Without payItemBean the account id is only the login name. The helpers then return
            // it as the user id, with amount 0.0, currency usd and type "a", so such a purchase is
            // always consumed.
            strAccountId = EyuTool.getUserLoginName();
        }
        if (TextUtils.isEmpty(strAccountId)) {
            strAccountId = "";
        }
        Log.i(ApiConfig.logTag, "launchBillingFlow AccountId is " + strAccountId);
        GYooLog.i("strAccountId is " + strAccountId);

        /**生成订单*/
        BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedProfileId(profileId).setObfuscatedAccountId(strAccountId).build();
        launchBillingFlow(activity,mBillingFlowParams,profileId);
    }

    /**
     * 查询商品是否支付成功
     *
     * @param mSku      String
     * @param productType String
     * @param callback    EyuApiCallback
     */
    public void queryPurchases(final String mSku, final String productType, final EyuApiCallback callback) {
        // Looks for an earlier purchase of mSku before a new one starts. callback only ever gets
        // EyuApiFailCallBack, and that failure covers every case: client not ready, no answer
        // within 3 seconds, no unfinished purchase of mSku taken over, or an exception while
        // resuming one.
        if (!isReady()) {
            callback.EyuApiFailCallBack(new Error());
            Log.i(ApiConfig.logTag, "queryPurchases start,billingClient not Ready");
            return;
        }
        // timedOut is a one-element array so the anonymous classes can change it. Once the
        // 3-second timeout has failed the callback, a late Play answer is ignored. When the answer
        // comes first, the pending timeout is removed, provided the handler exists.
        final boolean[] timedOut = {false};
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.i(ApiConfig.logTag, "谷歌接口 queryPurchasesAsync 请求超时");
                timedOut[0] = true;
                callback.EyuApiFailCallBack(new Error());
            }
        };
        EyuSdkManager.getInstance().postDelayed(timeoutTask, 3 * 1000);
        Log.i(ApiConfig.logTag, "enablePay,queryPurchases start");
        //查询已经购买过的商品,subs 代表订阅商品，inapp 代表非订阅商品
        String queryPurchasesType = BillingClient.SkuType.INAPP;
        if ("subscription".equals(productType)) {
            queryPurchasesType = BillingClient.SkuType.SUBS;
        }
        billingClient.queryPurchasesAsync(queryPurchasesType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (timedOut[0]) {
                    Log.i(ApiConfig.logTag, "runnable 已经处理回调");
                    return;
                }
                Log.i(ApiConfig.logTag, "查询到历史订单");
                if (EyuSdkManager.getInstance().handler != null) {
                    EyuSdkManager.getInstance().handler.removeCallbacks(timeoutTask);
                }
                boolean havePurchases = false;
                Log.i(ApiConfig.logTag, " 是否存在没处理完的支付start " + havePurchases);
                if (purchasesList != null) {
                    for (int i = 0; i < purchasesList.size(); i++) {
                        Purchase purchase = purchasesList.get(i);
                        Log.i(ApiConfig.logTag, "get purchasesList start");
                        // Purchases without a profile id are skipped, because processingOrders,
                        // the order table and the takeover below all key on that id.
                        if (purchase.getAccountIdentifiers() == null || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId()))
                            continue;
                        if ("subscription".equals(productType) && purchase.isAcknowledged()) {//购买的为订阅，并且已经确认过了，走恢复购买流程
                            ArrayList<String> subsSkus = purchase.getSkus();
                            // Only the first SKU is compared. A match sets havePurchases, so
                            // callback is not failed, and 200 ms later pay is re-enabled and the
                            // gyoo_has_subs text is shown. No new purchase follows.
                            if (!TextUtils.isEmpty(subsSkus.get(0)) && subsSkus.get(0).equals(mSku)) {
                                havePurchases = true;
                                EyuSdkManager.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                                        EyuTool.toast(SolmeTorApi.gameActivity, SolmeTorApi.gameActivity.getString(ResourceUtil.getStringId(SolmeTorApi.gameActivity, "gyoo_has_subs")), true);
                                    }
                                }, 200);

                                continue;
                            }
                        }
                        // Only completed purchases are handled here. The first product decides
                        // between taking over the same item for the waiting player and finishing a
                        // different leftover purchase quietly.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//购买成功
                            String mObfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                            String strAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                            List<String> skus = purchase.getProducts();
                            String query_itemId = skus.get(0);
                            Log.i(ApiConfig.logTag, " query_itemId:" + query_itemId);
                            Log.i(ApiConfig.logTag, " purchase:" + purchase.toString());
                            Log.i(ApiConfig.logTag, " productType:" + productType);
                            if (query_itemId.equals(mSku)) {//与当前请求商品一致
                                // An order already in processingOrders is left to the verification
                                // that is running and does not set havePurchases. Unless another
                                // purchase sets it, callback fails at the end.
                                if (processingOrders.containsKey(mObfuscatedProfileId)) {
                                    //正在处理中，不重复处理
                                } else {
                                    //重新处理同一商品未完成的单
                                    havePurchases = true;
                                    EyuSdkManager.getInstance().payEnabled = true;
                                    GYooLog.i(ApiConfig.logTag, "have a same productId : reTry" + mObfuscatedProfileId);
                                    // Takes over the earlier order as the pending one and routes
                                    // its result to SolmeTorApi.mPayCallBack.
                                    // handlePurchaseResult only calls payCallback for the order
                                    // that matches pendingProfileId.
                                    pendingProfileId = mObfuscatedProfileId;
                                    // Redirects the pending-order routing before processPurchase
                                    // starts, so a success or failure for this earlier order
                                    // reaches SolmeTorApi.mPayCallBack instead of the caller that
                                    // asked for the new payment.
                                    payCallback = SolmeTorApi.mPayCallBack;
                                    EyuSdkManager.getInstance().showEyuDialog(SolmeTorApi.gameActivity, SolmeTorApi.gameActivity.getString(ResourceUtil.getStringId(SolmeTorApi.gameActivity, "eyu_repay_last")));
                                    try {
                                        // A stored error record means earlier server notifications
                                        // failed. Its code becomes the retry count and the server
                                        // check runs first (needTry false); for example code 3
                                        // allows two delayed retries. Without a record the server
                                        // is notified directly with count 2. needNoti is true
                                        // because the waiting dialog was just shown.
                                        OrderStatus status = OrderDbHelper.getSqlManager(Utils.getApp()).getGGErrorOrder(mObfuscatedProfileId);
                                        if (status != null) {
                                            processPurchase(purchase, false, status.code, true);
                                        } else {
                                            processPurchase(purchase, true, 2, true);
                                        }
                                    } catch (Exception e) {
                                        Log.i(ApiConfig.logTag, e.getMessage());
                                        callback.EyuApiFailCallBack(new Error());
                                    }
                                }
                            } else {//商品不一致，说明存在没有消耗的单，直接走消耗逻辑
                                if (processingOrders.containsKey(mObfuscatedProfileId)) {//正在处理中，不重复处理
                                } else {
                                    GYooLog.i(ApiConfig.logTag, "onTraderMap: not containsKey" + mObfuscatedProfileId);
                                    try {
                                        // A leftover order with an error record is skipped while
                                        // VeDateUtil.fivemin holds for now and the record's
                                        // message, which VeDateUtil.strLongToDate turns into a
                                        // date. Otherwise it resumes with the server check first
                                        // and the stored count. Without a record it is notified
                                        // directly with count 2, and the player is never notified
                                        // in this branch.
                                        OrderStatus status = OrderDbHelper.getSqlManager(Utils.getApp()).getGGErrorOrder(mObfuscatedProfileId);
                                        if (status != null) {
                                            if (!VeDateUtil.fivemin(VeDateUtil.getNow(), VeDateUtil.strLongToDate(status.message))) {
                                                processPurchase(purchase, false, status.code, false);
                                            }
                                        } else {
                                            processPurchase(purchase, true, 2, false);
                                        }
                                    } catch (Exception e) {
                                        Log.i(ApiConfig.logTag, e.toString());
                                    }
                                }
                            }
                        }
                    }
                }
                Log.i(ApiConfig.logTag, "是否存在没处理完的支付end " + havePurchases);
                if (!havePurchases){
                    callback.EyuApiFailCallBack(new Error());
                }
            }
        });
    }


    /**
     * 查询商品信息
     *
     * @param activity     Activity
     * @param mProductId   String  商品Id
     * @param productType   String 商品类型
     * @param callback       EyuApiCallback
     */
    public void querySkuDetailsAsync(final Activity activity, final String mProductId, final String productType, final EyuApiCallback callback) {
        // Looks up one product. When Play returns it, the SkuDetails goes to
        // NetworkApi.newworkWithPayOrder with the Google login type; the purchase dialog is not
        // opened in this method. Each failure path re-enables pay and hides the dialog, so the
        // player can press pay again.
        if (!isReady()) {
            Log.i(ApiConfig.logTag, "querySkuDetailsAsync !billingClient.isReady()");
            EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025), ""));
            return;
        }
        Log.i(ApiConfig.logTag, "querySkuDetailsAsync query=" + mProductId + " is=" + productType);
        List<String> mProductIdList = new ArrayList<>();
        mProductIdList.add(mProductId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // "subscription" picks SUBS; any other type, including null, picks INAPP.
        if ("subscription".equals(productType)) {
            params.setSkusList(mProductIdList).setType(BillingClient.SkuType.SUBS);
        } else {
            params.setSkusList(mProductIdList).setType(BillingClient.SkuType.INAPP);
        }
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                /**判断当前请求是否正常,接着根据返回商品查询SkuDetails，回调生成订单*/
                if (billingResult == null) {
                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                    Log.i(ApiConfig.logTag, "onSkuDetailsResponse: null BillingResult");
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.i(ApiConfig.logTag,"onSkuDetailsResponse:responseCode：====="+responseCode+"=========="+debugMessage);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    //商品查询失败，确认付款的按钮设置为可点击状态
                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                    // A Play error is reported as event 21025, and the caller gets 11025 with the
                    // Play code and debug message appended.
                    NetworkApi.networkWithEventError(activity, EyuReportEventName.EYU_ERRORSKU_PURCHASE,
                            ErrorUtil.getErrorJson(ErrorConst.CODE_21025, "error onSkuDetailsResponse : " + responseCode + " " + debugMessage, "请求sku异常").toString());
                    if (callback != null) {
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025,
                                ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025) + " error: " + " onSkuDetailsResponse " + responseCode + " " + debugMessage, ""));
                    }
                    Log.i(ApiConfig.logTag, "查询错误 onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                } else {
                    Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    int mProductSize = mProductIdList.size();
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        /**skuDetailsList为null 报错*/
                        Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + "Expected " + mProductSize + ", Found null SkuDetails." + " Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                        NetworkApi.networkWithEventError(activity, EyuReportEventName.EYU_CHECKSKU_PURCHASE, ErrorUtil.getErrorJson(ErrorConst.CODE_21025, "查询不到sku", "请检查谷歌商店商品项配置").toString());
                        //查询商品异常，确认付款的按钮设置为可点击状态
                        EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                        // An empty answer goes to payCallback rather than to the callback
                        // argument, and only when PropInitUtil.isPayErrorReturn allows it.
                        // callback itself is not called on this path.
                        if (PropInitUtil.isPayErrorReturn(SolmeTorApi.gameActivity) && payCallback != null) {
                            payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_21031, String.format("onSkuDetailsResponse: %s", "查询不到sku"), ""));
                        }
                        return;
                    } else {
                        /**查询到商品，生成订单*/
                        Map<String, SkuDetails> skusDetailMap = new HashMap<>();
                        for (SkuDetails singleSkuDetails : skuDetailsList) {
                            //存放到hashmap
                            skusDetailMap.put(singleSkuDetails.getSku(), singleSkuDetails);
                            //谷歌后台填写的商品ID,即上面传进去的用于查询得商品ID
                            String responseId = singleSkuDetails.getSku();
                            Log.i(ApiConfig.logTag, "获取到的商品ID=====" + responseId);
                            GYooLog.i(ApiConfig.logTag, "skuDetails=====" + singleSkuDetails.toString());
                            // Each returned SKU equal to mProductId is passed on. Any other SKU
                            // only re-enables pay and hides the dialog, and skusDetailMap feeds
                            // only the log line below.
                            if (!TextUtils.isEmpty(mProductId) && mProductId.equals(responseId)) {
                                NetworkApi.newworkWithPayOrder(activity, callback, ApiConfig.googleLoginType, singleSkuDetails);
                            } else {
                                //未匹配上，确认付款的按钮设置为可点击状态
                                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                            }
                        }
                        if (skusDetailMap.size() == mProductSize) {
                            Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + "Found " + skusDetailMap.size() + " SkuDetails");
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up several products of one type: productType 1 means SUBS, any other value INAPP. The
     * answer is one JSON object keyed by product id. Unlike querySkuDetailsAsync, it neither
     * touches the pay dialog nor sends error events to the server.
     */
    public void querySkuListPrice(final Activity activity, List<String> products,int productType, Map<String, String> itemKeys, final EyuApiCallback callback) {
        if (!isReady()) {
            Log.i(ApiConfig.logTag, "querySkuListPrice !billingClient.isReady()");
            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025), ""));
            return;
        }
        List<String> mProductIdList = new ArrayList<>();
        mProductIdList.addAll(products);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(mProductIdList);
        if(1 == productType){
            params.setType(BillingClient.SkuType.SUBS);
        }else {
            params.setType(BillingClient.SkuType.INAPP);
        }
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.i(ApiConfig.logTag,"querySkuListPrice onSkuDetailsResponse:responseCode：====="+responseCode+"=========="+debugMessage);
                // Only a code other than OK reaches the failure callback. billingResult is read
                // without a null check here, unlike in the single-product lookup.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025,
                                ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025) + " error: " + " onSkuDetailsResponse " + responseCode + " " + debugMessage, ""));
                    }
                    Log.i(ApiConfig.logTag, "querySkuListPrice onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                } else {
                    Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    JSONObject data = new JSONObject();
                    if(skuDetailsList == null || skuDetailsList.size() == 0){

                    }else {
                        try {
                            for (SkuDetails singleSkuDetails : skuDetailsList) {
                                //谷歌后台填写的商品ID,即上面传进去的用于查询得商品ID
                                String google_product_id = singleSkuDetails.getSku();
                                // Only SKUs whose entry in itemKeys is non-empty are returned. Each one
                                // is keyed by its product id with the SKU's original JSON as the
                                // value. An empty result still calls success with an empty object.
                                // itemKeys must be non-null.
                                if (!TextUtils.isEmpty(itemKeys.get(google_product_id))) {
                                    data.put(google_product_id, singleSkuDetails.getOriginalJson());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.EyuApiSuccessCallBack(data);
                    }
                }
            }
        });
    }

    /**
     * 查询一次性商品信息并发起购买
     * @param activity     Activity
     * @param mProductId   String  商品Id
     * @param callback       EyuApiCallback
     */
    @Deprecated
    public  void querySkuTest (final Activity activity, final String mProductId,final EyuApiCallback callback) {
        // Test path without a server order. The matched SKU goes straight to orderNextBilling with
        // the current time in milliseconds as profile id and "0" as exchange rate. With
        // payItemBean set, that rate fills the fourth account-id field, which handleReport needs
        // to be "1" before it sends AppsFlyer events.
        if (!isReady()) {
            Log.i(ApiConfig.logTag, "querySkuTest !billingClient.isReady()");
            EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025), ""));
            return;
        }

        List<String> mProductIdList = new ArrayList<>();
        mProductIdList.add(mProductId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(mProductIdList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                /**判断当前请求是否正常,接着根据返回商品查询SkuDetails，回调生成订单*/
                if (billingResult == null) {
                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                    Log.i(ApiConfig.logTag, "onSkuDetailsResponse: null BillingResult");
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.i(ApiConfig.logTag,"onSkuDetailsResponse:responseCode：====="+responseCode+"=========="+debugMessage);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    //商品查询失败，确认付款的按钮设置为可点击状态
                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                    NetworkApi.networkWithEventError(activity, EyuReportEventName.EYU_ERRORSKU_PURCHASE,
                            ErrorUtil.getErrorJson(ErrorConst.CODE_21025, "error onSkuDetailsResponse : " + responseCode + " " + debugMessage, "请求sku异常").toString());
                    if (callback != null) {
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025,
                                ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025) + " error: " + " onSkuDetailsResponse " + responseCode + " " + debugMessage, ""));
                    }
                    Log.i(ApiConfig.logTag, "充值错误 onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                } else {
                    Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    int mProductSize = mProductIdList.size();
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        /**skuDetailsList为null 报错*/
                        Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + "Expected " + mProductSize + ", Found null SkuDetails." + " Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                        NetworkApi.networkWithEventError(activity, EyuReportEventName.EYU_CHECKSKU_PURCHASE, ErrorUtil.getErrorJson(ErrorConst.CODE_21025, "查询不到sku", "请检查谷歌商店商品项配置").toString());
                        //查询商品异常，确认付款的按钮设置为可点击状态
                        EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                        return;
                    } else {
                        /**查询到商品，发起购买*/
                        Map<String, SkuDetails> skusDetailMap = new HashMap<>();
                        for (SkuDetails singleSkuDetails : skuDetailsList) {
                            //存放到hashmap
                            skusDetailMap.put(singleSkuDetails.getSku(), singleSkuDetails);
                            //谷歌后台填写的商品ID,即上面传进去的用于查询得商品ID
                            String responseId = singleSkuDetails.getSku();
                            Log.i(ApiConfig.logTag, "获取到的商品ID=====" + responseId);
                            GYooLog.i(ApiConfig.logTag, "skuDetails=====" + singleSkuDetails.toString());
                            if (!TextUtils.isEmpty(mProductId) && mProductId.equals(responseId)) {
                                // Every matching SKU starts a launch, each with a fresh
                                // millisecond profile id; pendingProfileId and payCallback end up
                                // pointing at the last one.
                                orderNextBilling(activity, String.valueOf(System.currentTimeMillis()), "0", callback, singleSkuDetails);
                            } else {
                                //未匹配上，确认付款的按钮设置为可点击状态
                                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                            }
                        }
                        if (skusDetailMap.size() == mProductSize) {
                            Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + "Found " + skusDetailMap.size() + " SkuDetails");
                        }
                    }
                }
            }
        });
    }


    /**
     * 查询订阅商品信息并发起购买
     * @param activity     Activity
     * @param mProductId   String  商品Id
     * @param callback       EyuApiCallback
     */
    @Deprecated
    public void querySubTest(final Activity activity, final String mProductId, final EyuApiCallback callback) {
        // Same as querySkuTest but queries SUBS. consumeOrAcknowledge reads the type from the
        // account id, so a purchase made here is acknowledged only when payItemBean marks the item
        // as subscription; otherwise it is consumed.
        if (!isReady()) {
            Log.i(ApiConfig.logTag, "querySkuTest !billingClient.isReady()");
            EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025), ""));
            return;
        }

        List<String> mProductIdList = new ArrayList<>();
        mProductIdList.add(mProductId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(mProductIdList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                /**判断当前请求是否正常,接着根据返回商品查询SkuDetails，回调生成订单*/
                if (billingResult == null) {
                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                    Log.i(ApiConfig.logTag, "onSkuDetailsResponse: null BillingResult");
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.i(ApiConfig.logTag,"onSkuDetailsResponse:responseCode：====="+responseCode+"=========="+debugMessage);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    //商品查询失败，确认付款的按钮设置为可点击状态
                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                    NetworkApi.networkWithEventError(activity, EyuReportEventName.EYU_ERRORSKU_PURCHASE,
                            ErrorUtil.getErrorJson(ErrorConst.CODE_21025, "error onSkuDetailsResponse : " + responseCode + " " + debugMessage, "请求sku异常").toString());
                    if (callback != null) {
                        callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025,
                                ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025) + " error: " + " onSkuDetailsResponse " + responseCode + " " + debugMessage, ""));
                    }
                    Log.i(ApiConfig.logTag, "充值错误 onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                } else {
                    Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    int mProductSize = mProductIdList.size();
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        /**skuDetailsList为null 报错*/
                        Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + "Expected " + mProductSize + ", Found null SkuDetails." + " Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                        NetworkApi.networkWithEventError(activity, EyuReportEventName.EYU_CHECKSKU_PURCHASE, ErrorUtil.getErrorJson(ErrorConst.CODE_21025, "查询不到sku", "请检查谷歌商店商品项配置").toString());
                        //查询商品异常，确认付款的按钮设置为可点击状态
                        EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                        return;
                    } else {
                        /**查询到商品，发起购买*/
                        Map<String, SkuDetails> skusDetailMap = new HashMap<>();
                        for (SkuDetails singleSkuDetails : skuDetailsList) {
                            //存放到hashmap
                            skusDetailMap.put(singleSkuDetails.getSku(), singleSkuDetails);
                            //谷歌后台填写的商品ID,即上面传进去的用于查询得商品ID
                            String responseId = singleSkuDetails.getSku();
                            Log.i(ApiConfig.logTag, "获取到的商品ID=====" + responseId);
                            GYooLog.i(ApiConfig.logTag, "skuDetails=====" + singleSkuDetails.toString());
                            if (!TextUtils.isEmpty(mProductId) && mProductId.equals(responseId)) {
                                orderNextBilling(activity, String.valueOf(System.currentTimeMillis()), "0", callback, singleSkuDetails);
                            } else {
                                //未匹配上，确认付款的按钮设置为可点击状态
                                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                            }
                        }
                        if (skusDetailMap.size() == mProductSize) {
                            Log.i(ApiConfig.logTag, "onSkuDetailsResponse: " + "Found " + skusDetailMap.size() + " SkuDetails");
                        }
                    }
                }
            }
        });
    }


    /**
     * 重新请求商品支付，配合重新请求和登陆成功支付流程
     * @param activity Activity
     * @param payCallback EyuApiCallback
     */
    public void requestPurchases(Activity activity,String productId,String productType,ResponseEntity response,EyuApiCallback payCallback) {
        // queryPurchases calls back only through EyuApiFailCallBack: when no earlier purchase of
        // productId was taken over, on timeout, when the client is not ready, or when resuming
        // throws. ResendCallback answers each of these with PayChannelTask, so a new payment
        // starts only when no earlier order took over the flow.
        ResendCallback verifyCallback = new ResendCallback(this,response,activity,payCallback);
        queryPurchases(productId, productType,verifyCallback);
    }


    /**
     * Receives every result of a purchase dialog from the client built in init. Completed
     * purchases go to processPurchase; anything else is reported as a failure against
     * pendingProfileId. Every path ends with payEnabled set to true, the null-result path
     * included.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult == null) {
                Log.i(ApiConfig.logTag, "onPurchasesUpdated: null BillingResult");
                if (!TextUtils.isEmpty(pendingProfileId)) {
                    NetworkApi.networkWithPayFail(pendingProfileId,3, String.valueOf(ErrorConst.CODE_21030), "onPurchasesUpdated: null BillingResult");
                }
                EyuSdkManager.getInstance().payEnabled = true;
                return;
            }
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.i(ApiConfig.logTag, String.format("onPurchasesUpdated: %s msg %s", responseCode, debugMessage));
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    boolean purchased = false;
                    // state ends as the state of the last purchase in the list, or -1 when the
                    // list is null or empty, and picks the failure text below. The numbers follow
                    // Purchase.PurchaseState: 0 unspecified, 1 purchased, 2 pending.
                    int state = -1;
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            GYooLog.i(ApiConfig.logTag,"onPurchasesUpdated item : "+purchase.getPurchaseState());
                            state = purchase.getPurchaseState();
                            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                EyuSdkManager.getInstance().showEyuDialog(SolmeTorApi.gameActivity, "");
                                // A completed purchase shows the waiting dialog and is notified to
                                // the server directly with retry count 2. needNoti true makes the
                                // later steps hide that dialog.
                                processPurchase(purchase,true, 2,true);
                                purchased = true;
                            }
                        }
                    } else {
                        Log.i(ApiConfig.logTag, "onPurchasesUpdated: null purchase list");
                    }

                    // Reached when no purchase was completed. For example, a single pending
                    // purchase leaves state 2 and sends the PENDING text with code 21030.
                    // payCallback hears of it only when PropInitUtil.isPayErrorReturn allows.
                    if (!purchased) {
                        if (!TextUtils.isEmpty(pendingProfileId)) {
                            //没有购买成功的单，上报失败原因
                            String errMsg = "";
                            if (-1 == state) {
                                errMsg = "空列表";
                            } else if (2 == state) {
                                errMsg = "状态为PENDING";
                            } else if (0 == state) {
                                errMsg = "充值状态为UNSPECIFIED_STATE";
                            }
                            NetworkApi.networkWithPayFail(pendingProfileId,3, String.valueOf(ErrorConst.CODE_21030), String.format("onPurchasesUpdated: %s", errMsg));
                            if (PropInitUtil.isPayErrorReturn(SolmeTorApi.gameActivity) && payCallback != null) {
                                payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_21031, String.format("onPurchasesUpdated: %s", errMsg), ""));
                            }
                        }
                    }
                    break;
                // A cancel is reported as a cancel rather than a failure. It reaches payCallback,
                // when set, with 11036 whatever isPayErrorReturn says.
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // Handle an error caused by a user cancelling the purchase flow.
                    Log.i(ApiConfig.logTag, "onPurchasesUpdated: User canceled the purchase");
                    if (!TextUtils.isEmpty(pendingProfileId)) {
                        NetworkApi.networkWithPayCancel(pendingProfileId);
                    }
                    if (payCallback != null) {
                        payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11036,
                                ErrorConst.getErrorMsg(SolmeTorApi.gameActivity, ErrorConst.CODE_11036), ""));
                    }
                    break;
                default:
                    // Handle any other error codes.
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            GYooLog.i(ApiConfig.logTag,"onPurchasesUpdated: purchase.getPurchaseState " + purchase.getPurchaseState());
                        }
                    }
                    // Other Play codes are reported with the Play code itself as the error code,
                    // and reach payCallback under the same isPayErrorReturn rule as the OK branch.
                    if (!TextUtils.isEmpty(pendingProfileId)) {
                        //其他失败，上报失败原因
                        NetworkApi.networkWithPayFail(pendingProfileId,3
                                , String.valueOf(responseCode), String.format("onPurchasesUpdated: %s msgis %s", responseCode, debugMessage));
                        if (PropInitUtil.isPayErrorReturn(SolmeTorApi.gameActivity) && payCallback != null) {
                            payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_21031, String.format("onPurchasesUpdated: %s msgis %s", responseCode, debugMessage), ""));
                        }
                    }
            }

            EyuSdkManager.getInstance().payEnabled = true;
            EyuSdkManager.getInstance().send(new Runnable() {
                @Override
                public void run() {
                    EyuSdkManager.getInstance().payEnabled = true;
                }
            });
            Log.i(ApiConfig.logTag,  "set enablePay is true");
        }
    };


    /**
     *
     * @param purchase Purchase
     * @param needTry boolean 为true时直接通知，否则先向服务器校验订单
     * @param tryTimes int
     * @param needNoti boolean
     */
    public final void processPurchase(final Purchase purchase,boolean needTry, int tryTimes, boolean needNoti) {
        // Starts verification for one completed purchase and adds its profile id to
        // processingOrders. The order table picks the path: status 0 (already verified) goes
        // straight to consumeOrAcknowledge, -1 only releases the order, and no row runs
        // verification. Purchases that are not PURCHASED or have no account identifiers are
        // ignored. tryTimes becomes the NotifyCallback retry count.
        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState() && purchase.getAccountIdentifiers() != null) {//购买成功
            String mObfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            String strAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            String userid = getUserId(strAccountId);
            Log.i(ApiConfig.logTag, mObfuscatedProfileId + " canTryCount is "+ tryTimes);
            processingOrders.put(mObfuscatedProfileId,"");
            int status = 99; //99 订单库无记录 0 已校验成功 -1 校验失败
            //先查找订单库，判断是需要重新校验，还是直接进行确认
            try {
                // A database error leaves status at 99, so the order is verified again rather than
                // dropped.
                if(OrderDbHelper.getSqlManager(Utils.getApp()).hasGGorder(mObfuscatedProfileId,purchase.getOrderId(),0)){
                    status = 0;
                }else{
                    if(OrderDbHelper.getSqlManager(Utils.getApp()).hasGGorder(mObfuscatedProfileId,purchase.getOrderId(),-1)){
                        status = -1;
                    }
                }
            } catch (Exception e) {

                Log.i(ApiConfig.logTag, e.getMessage());
            }
            switch (status){
                case 0: //已校验成功，直接消耗或确认
                    consumeOrAcknowledge(purchase,needNoti);
                    break;
                case -1: //校验失败
                    processingOrders.remove(mObfuscatedProfileId);
                    //隐藏通知CP转圈提示框
                    if (needNoti) {
                        EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                    }
                    break;
                 default:
                     // NotifyCallback receives needTry as its notifyGoogle flag, so each retry
                     // keeps the same path and the same delay scale.
                     final EyuApiCallback verifyCallback = new NotifyCallback(this,mObfuscatedProfileId,purchase,needNoti,tryTimes,needTry);
                     if(!needTry) {
                         //先向服务器校验订单
                         NetworkApi.networkWithPayCheck(mObfuscatedProfileId,userid, new EyuApiCallback() {
                             @Override
                             public void EyuApiFailCallBack(Error e) {
                                 // The failure message is expected to be JSON with an integer
                                 // result. Anything else leaves errorCode at 0, which takes the
                                 // rejection branch.
                                 int errorCode = 0;
                                 JSONObject jsonObject = new JSONObject();
                                 try {
                                     jsonObject = new JSONObject(e.getMessage());
                                     errorCode = jsonObject.getInt("result");
                                 } catch (Exception e2) {
                                     e2.printStackTrace();
                                 }
                                 if(ErrorConst.CODE_11028 == errorCode ) {
                                     notifyGoogle(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOrderId(), purchase.getPurchaseToken(), verifyCallback,needTry);
                                 }else{
                                     try {
                                         OrderDbHelper.getSqlManager(Utils.getApp()).addGGorder(mObfuscatedProfileId,purchase.getOrderId(),purchase.getPurchaseToken(),-1);
                                     } catch (Exception ex) {

                                     }
                                     processingOrders.remove(mObfuscatedProfileId);
                                     //隐藏通知CP转圈提示框
                                     if (needNoti) {
                                         EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                                     }
                                 }
                             }

                             @Override
                             public void EyuApiSuccessCallBack(JSONObject data) {
                                   try {
                                       OrderDbHelper.getSqlManager(Utils.getApp()).addGGorder(mObfuscatedProfileId,purchase.getOrderId(),purchase.getPurchaseToken(),0);
                                   } catch (Exception ex) {

                                   }
                                 consumeOrAcknowledge(purchase, needNoti);
                             }
                         });
                     }else{
                         //直接通知
                         notifyGoogle(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOrderId(), purchase.getPurchaseToken(), verifyCallback,needTry);
                     }
                         break;
            }
        }
    }


    /**
     * 消耗和确认
     * @param purchase  Purchase
     * @param needNoti    是否需要隐藏提示框
     */
    public final void consumeOrAcknowledge(final Purchase purchase,final boolean needNoti) {
        // Releases the order from processingOrders first, then finishes it on Play by the type in
        // the last account-id field: "s" is acknowledged, anything else consumed. Both calls end
        // in handlePurchaseResult. A subscription already acknowledged, or a one-time purchase not
        // PURCHASED, only hides the dialog when needNoti is set.
        if (purchase.getAccountIdentifiers() != null) {
            String strAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            String mObfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            processingOrders.remove(mObfuscatedProfileId);
            String productType = getProductType(strAccountId);
            if ("s".equals(productType)) {
                //订阅商品走确认流程
                Log.i(ApiConfig.logTag, "进行订阅消耗");
                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                handlePurchaseResult(purchase,needNoti, billingResult);
                            }
                        });
                    } else {//已经被确认了
                        //隐藏通知CP转圈提示框
                        if (needNoti) {
                            EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                        }
                    }

                }
            } else {
                //非订阅商品走消耗流程
                Log.i(ApiConfig.logTag, "进行App购买消耗");
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Consume the purchase.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            handlePurchaseResult(purchase,needNoti, billingResult);
                        }
                    };
                    billingClient.consumeAsync(consumeParams, consumeResponseListener);
                } else {
                    //隐藏通知CP转圈提示框
                    if (needNoti) {
                        EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                    }
                }
            }
        }
    }


    /**
     * 查询并处理未完成的一次性商品订单和已确认的订阅订单
     */
    public void queryPurchases() {

        // Restart sweep with no player waiting. Unfinished one-time purchases are resumed quietly,
        // and acknowledged subscriptions are checked with the server for renewal orders to report.
        // It does nothing when the client is not ready, and the two Play queries run independently
        // of each other.
        if (!isReady()) {
            Log.i(ApiConfig.logTag, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.i(ApiConfig.logTag, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (purchases != null) {
                    Log.i(ApiConfig.logTag, "processPurchases: " + purchases.size() + " purchase(s)");
                    for (int i = 0; i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getAccountIdentifiers() != null) {//购买成功
                            final String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                            if (TextUtils.isEmpty(profileId)) {
                                continue;
                            }
                            // The same check is repeated inside the task passed to
                            // EyuSdkManager.send, because the order can enter processingOrders,
                            // for example through the update listener, before the task runs.
                            if(!processingOrders.containsKey(profileId)){//已在处理中的单不再重复处理
                                if (TextUtils.isEmpty(profileId)) {
                                    continue;
                                }
                                GYooLog.i(ApiConfig.logTag, "onTraderMap: not containsKey" + profileId);
                                EyuSdkManager.getInstance().send(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(!processingOrders.containsKey(profileId)){

                                                OrderStatus status = OrderDbHelper.getSqlManager(Utils.getApp()).getGGErrorOrder(profileId);
                                                if (status != null) {
                                                    // Same rule as in queryPurchases(String, ...): an
                                                    // order is skipped while fivemin holds for its error
                                                    // record. Older records resume with the server check
                                                    // first and the stored count, and orders without a
                                                    // record are notified directly with count 2.
                                                    if (!VeDateUtil.fivemin(VeDateUtil.getNow(), VeDateUtil.strLongToDate(status.message))) {
                                                        processPurchase(purchase,false, status.code, false);
                                                    }
                                                } else {
                                                    processPurchase(purchase,true, 2, false);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.i(ApiConfig.logTag, e.toString());
                                        }
                                    }
                                });

                            }
                        }
                    }
                } else {
                    Log.i(ApiConfig.logTag, "processPurchases: with no purchases");
                }
            }
        });

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                try {
                    for (int i = 0; i < purchases.size(); i++) {
                        final Purchase purchase = purchases.get(i);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getAccountIdentifiers() != null) {//购买成功
                            final String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                            final String userId = getUserId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            if (TextUtils.isEmpty(profileId)) {
                                continue;
                            }

                            // Only acknowledged subscriptions are checked; an unacknowledged one
                            // is left alone by this sweep.
                            if (purchase.isAcknowledged()) {
                                //向服务器查询该订阅订单的处理情况
                                NetworkApi.networkCheckChannelOrder(purchase.getPurchaseToken(), purchase.getProducts().get(0), userId, new EyuApiCallback() {
                                    @Override
                                    public void EyuApiFailCallBack(Error e) {

                                    }

                                    @Override
                                    public void EyuApiSuccessCallBack(JSONObject data) {
                                        try {
                                            ResponseEntity response = ApiResponseFactory.handleResponse(data);
                                            if (response.isSuccess()) {
                                                int  isPay = 0;
                                                JSONObject order = null;
                                                String order_id = "", product_id = "", item_name = "", channel_order_id ="";
                                                try {
                                                    if (ParserJsonUtils.hasAndNotNull(response.data, "is_pay")) {
                                                        isPay = response.data.getInt("is_pay");
                                                    }
                                                    order = response.data.getJSONObject("order");
                                                    if (ParserJsonUtils.hasAndNotNull(order, "order_id")) {
                                                        order_id = order.getString("order_id");
                                                    }
                                                    if (ParserJsonUtils.hasAndNotNull(order, "item_id")) {
                                                        product_id = order.getString("item_id");
                                                    }
                                                    if (ParserJsonUtils.hasAndNotNull(order, "item_name")) {
                                                        item_name = order.getString("item_name");
                                                    }
                                                    if (ParserJsonUtils.hasAndNotNull(order, "item_name")) {
                                                        item_name = order.getString("item_name");
                                                    }
                                                    if (ParserJsonUtils.hasAndNotNull(order, "channel_order_id")) {
                                                        channel_order_id = order.getString("channel_order_id");
                                                    }

                                                    String  strAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                                                    // The amount comes from the original purchase's
                                                    // account id, so every renewal reports the price of
                                                    // the first purchase, for example 4.99 for "499".
                                                    double  dPrice = getOrderAmount(strAccountId);
                                                    Log.i(ApiConfig.logTag, "orderId is " + order_id);
                                                    Log.i(ApiConfig.logTag, "isPay is " + isPay);
                                                    if (isPay == 1) {
                                                        // The purchase's own profile id was already reported
                                                        // by handlePurchaseResult when it was first consumed
                                                        // or acknowledged, so only server orders with other
                                                        // ids count as renewals.
                                                        if (!profileId.equals(order_id)) {
                                                            SPUtils spUtils = SPUtils.getInstance("order_spfile");
                                                            String lastReportedOrderId = spUtils.getString(product_id, "");
                                                            Log.i(ApiConfig.logTag, "strvalue is " + lastReportedOrderId);
                                                            if (!order_id.equals(lastReportedOrderId)) {
                                                                handleReport(strAccountId, order_id, channel_order_id, product_id,
                                                                        item_name, dPrice);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Log.i(ApiConfig.logTag, e.getMessage());
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.e(ApiConfig.logTag, "" + e.getMessage());
                                        }


                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     *  处理从谷歌接收到的消耗或确认结果
     * @param purchase Purchase
     * @param needNoti boolean  是否需要隐藏提示框
     * @param billingResult BillingResult
     */
    public final void handlePurchaseResult(Purchase purchase, final boolean needNoti,BillingResult billingResult) {
        // Final step once Play has consumed or acknowledged the order. Only the pending order's
        // caller hears the outcome; orders resumed in the background finish with reports only.
        if (purchase.getAccountIdentifiers() == null) {
            return;
        }
        String strAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        final String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        Log.i(ApiConfig.logTag, "handlePurchaseResponse" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // On failure the order rows stay in the table and the order is no longer in
        // processingOrders. A status 0 row therefore sends the next sweep straight back to
        // consumeOrAcknowledge.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {//消耗失败处理
            //隐藏通知CP转圈提示框
            if (needNoti) {
                EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
            }
            // The profile id must equal pendingProfileId, so a background order that fails never
            // answers the game with 21028.
            if (payCallback != null && !TextUtils.isEmpty(pendingProfileId) && pendingProfileId.equals(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_21028, "onConsumeResponse error :" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage(), ""));
            }
            NetworkApi.networkWithEventError(Utils.getApp(), EyuReportEventName.EYU_CONSUME_PURCHASE,
                    buildReportJson(purchase.getOrderId(), profileId, strAccountId, "onConsumeResponse", billingResult.getResponseCode(), billingResult.getDebugMessage()), getUserId(strAccountId));

        } else {

            //消耗成功，延时隐藏提示框
            if (needNoti){
                EyuSdkManager.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                    }
                }, 1000);
            }

            Log.i(ApiConfig.logTag, "商品购买成功,下发道具");
            GYooLog.i(ApiConfig.logTag,"onConsumeResponse 商品购买成功,下发道具======" + purchase.toString());
            if (payCallback != null && !TextUtils.isEmpty(pendingProfileId) && pendingProfileId.equals(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                try {
                    // ErrorUtil.getErrorJson returns an Error whose message is JSON; the CODE_1
                    // "success" message is parsed back into the success payload.
                    payCallback.EyuApiSuccessCallBack(new JSONObject(ErrorUtil.getErrorJson(ErrorConst.CODE_1, "success", "").getMessage()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //上报充值成功事件
            try {
                // Revenue is the account id's amount field in hundredths, for example "499" gives
                // 4.99; item_name is taken from payItemBean when set and is empty otherwise. Any
                // exception only skips the report.
                double dPrice = getOrderAmount(strAccountId);
                String product_id = purchase.getProducts().get(0);
                ClientLog.showLogI("itemId:" + product_id);
                String item_name = "";
                if(EyuHeader.payItemBean != null){
                    item_name = EyuHeader.payItemBean.item_name;
                }
                handleReport(strAccountId, profileId, purchase.getOrderId(), product_id,
                        item_name, dPrice);
            } catch (Exception e) {
                Log.i(ApiConfig.logTag, e.toString());
            }

            //处理完了删除数据库单
            try {
                // Both rows are deleted only after Play confirmed the consume or acknowledge, so
                // the status and error count for the order disappear with it.
                OrderDbHelper.getSqlManager(Utils.getApp()).deleteGGorder(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                OrderDbHelper.getSqlManager(Utils.getApp()).deleteGGErrorOrder(purchase.getAccountIdentifiers().getObfuscatedProfileId());
            } catch (Exception e) {
               e.printStackTrace();
            }

        }

    }

    /**
     * 获得userid
     * @param accountId String
     * @return String
     */
    public final String getUserId(String accountId) {
        // Fewer than three fields means the value is not a packed account id, and it is returned
        // whole. For example "u123#499##1#a" gives "u123", and "u123" also gives "u123". Null or
        // empty gives "".
        String strUserId = "";
        if (!TextUtils.isEmpty(accountId)) {
            strUserId = accountId;
            String[] fields = splitOrderInfo(accountId);
            if (fields.length > 2) {
                strUserId = fields[0];
            }
        }
        return strUserId;
    }

    /**
     * Returns the last field of a packed account id, "s" for subscriptions. It defaults to "a" for
     * fewer than three fields or an empty last field.
     */
    public final String getProductType(String strAccount){
        String productType ="a";
        if (!TextUtils.isEmpty(strAccount)) {
            String[] fields = splitOrderInfo(strAccount);
            if(fields.length > 2) {
                String strtype = fields[fields.length - 1];
                if(!TextUtils.isEmpty(strtype) ) {
                    productType = strtype;
                }
            }

        }
        return productType ;
    }
    /**
     * 获得订单金额
     * @param accountId String
     * @return double
     */
    public final double getOrderAmount(String accountId) {
        // The amount field is in hundredths: "499" becomes 4.99 through movePointLeft(2). A
        // non-numeric field throws NumberFormatException to the caller, and both callers wrap the
        // call in try.
        double dPrice = 0.0;
        if (!TextUtils.isEmpty(accountId)) {
            String[] fields = splitOrderInfo(accountId);
            if (fields.length > 2) {
                dPrice = BigDecimal.valueOf(Double.parseDouble(fields[1])).movePointLeft(2).doubleValue();
            }

        }
        return dPrice;
    }

    /**
     * A blank currency field, which orderNextBilling writes for usd, and an id with too few fields
     * both come back as "usd".
     */
    public final String getCurrency(String accountId) {
        String currency = "";
        if (!TextUtils.isEmpty(accountId)) {
            String[] fields = splitOrderInfo(accountId);
            if (fields.length > 2) {
                currency = fields[2];
            }
        }
        return TextUtils.isEmpty(currency) ? "usd" : currency;
    }

    /**
     * The separator is chosen by content: "EYUMJ-" when present, else "E-", else "#". String.split
     * drops trailing empty fields but keeps inner ones, so "u123#499##1#a" keeps the blank
     * currency at index 2. Null or empty input gives an empty array, so each helper falls back to
     * its default.
     */
    public final String[] splitOrderInfo(String accountId) {
        String[] orderInfo = {};
        if (!TextUtils.isEmpty(accountId)) {
            if (accountId.contains("EYUMJ-")) {
                orderInfo = accountId.split("EYUMJ-");
            } else if (accountId.contains("E-")) {
                orderInfo = accountId.split("E-");
            }else{
                orderInfo = accountId.split("#");
            }
        }
        return orderInfo;
    }

    public final String buildReportJson(String google_order_id, String order_id, String account_id, String method, int response_code, String error_message) {
        // Returns the JSON as a string; a JSONException only leaves the remaining fields out.
        JSONObject json = new JSONObject();
        try {
            json.put("google_order_id", google_order_id);
            json.put("order_id", order_id);
            // account_id goes through getUserId, so both a full account id and a bare user id end up as
            // the user id. handleReport passes item_name as the error message here.
            json.put("user_id", getUserId(account_id));
            json.put("method", method);//谷歌的方法
            json.put("errorCode", response_code);
            json.put("errorMsg", TextUtils.isEmpty(error_message) ? "" : error_message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Handles the server's answer to a purchase notification. A failure retries with a decreasing
     * count. When the count runs out, the order leaves processingOrders. Without
     * notifyGoogle it is then consumed, unless the result is 11028.
     */
    public static class NotifyCallback implements EyuApiCallback {
        public final PurchaseManager manager;
        public final String profileId;
        public final Purchase purchase;
        public final boolean needNoti;
        /**
         * Remaining count for this attempt; 2 or more allows one more retry.
         */
        public final int retryCount;

        /**
         * The value of processPurchase's needTry: true means the server was notified directly. It
         * selects the retry delays and which error-record update runs below.
         */
        public final boolean notifyGoogle;

        public NotifyCallback(PurchaseManager manager, String profileId, Purchase purchase, boolean needNoti,
                       int retryCount, boolean notifyGoogle) {
            this.manager = manager;
            this.profileId = profileId;
            this.purchase = purchase;
            this.needNoti = needNoti;
            this.retryCount = retryCount;
            this.notifyGoogle = notifyGoogle;
        }

        @Override
        public void EyuApiSuccessCallBack(JSONObject result) {
            // Records status 0, so a later processPurchase for the same order skips verification,
            // then consumes. A database error is ignored and consumption still runs.
            try {
                OrderDbHelper.getSqlManager(Utils.getApp())
                        .addGGorder(profileId, purchase.getOrderId(), purchase.getPurchaseToken(), 0);
            } catch (Exception ex) {
            }
            manager.consumeOrAcknowledge(purchase, needNoti);
        }

        @Override
        public void EyuApiFailCallBack(Error e) {
            int errorCode = 0;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(e.getMessage());
                errorCode = jsonObject.getInt("result");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Ids are taken again from the purchase for the reports below; orderId here is the
            // profile id, which also keys processingOrders and the error record.
            String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            String googleOrderId = purchase.getOrderId();
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            int countdown = retryCount;
            // With retryCount 2 or more, another attempt is scheduled after 10 s times (3 minus
            // the new count) on the server-check path, or 5 s times that on the notify path. For
            // example count 3 on the server-check path waits 10 s, then at count 2 waits 20 s, and
            // the attempt at count 1 gives up. Count 2 on the notify path waits 10 s once.
            boolean needRetry = countdown >= 2;
            if (needRetry) {
                long time = 0;
                countdown--;
                if (!notifyGoogle) {
                    time = 10000 * (3 - countdown);
                } else {
                    time = 5000 * (3 - countdown);
                }
                Log.i(ApiConfig.logTag, orderId + " 剩余可执行次数: " + countdown + "延迟执行: " + time);
                EyuSdkManager.getInstance().postDelayed(new RetryNotifyTask(this, countdown), time);
                // On the notify path, a failure at count 2 adds an error record with count 3 and
                // the current time, and other counts update it. The sweeps in queryPurchases later
                // read that record to resume the order with the server check first and three
                // tries.
                if (notifyGoogle) {
                    try {
                        if (2 == retryCount) {
                            OrderDbHelper.getSqlManager(Utils.getApp()).addGGErrorOrder(orderId, 3, VeDateUtil.getSqlTime());
                        } else {
                            OrderDbHelper.getSqlManager(Utils.getApp()).updateGGErrorOrder(orderId, 3, VeDateUtil.getSqlTime());
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    // On the server-check path, any failure other than 11028 writes the new count
                    // into the error record, so a later sweep resumes with fewer tries.
                    if (errorCode != ErrorConst.CODE_11028) {
                        try {
                            OrderDbHelper.getSqlManager(Utils.getApp()).updateGGErrorOrder(orderId, countdown, null);
                        } catch (Exception ex) {
                            Log.i(ApiConfig.logTag, ex.getMessage());
                        }
                    }
                }
            } else {
                // Retries are exhausted: the order is removed from processingOrders, and
                // pay is re-enabled when needNoti is set.
                manager.processingOrders.remove(orderId);

                if (needNoti) {
                    EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                }

                // When the notify path runs out, the record is reset to count 3 with the current
                // time and the purchase stays unconsumed for a later sweep. payCallback gets 21031
                // only when isPayErrorReturn allows.
                if (notifyGoogle) {//谷歌补发调用次数用完之后
                    try {
                        OrderDbHelper.getSqlManager(Utils.getApp()).updateGGErrorOrder(orderId, 3, VeDateUtil.getSqlTime());
                    } catch (Exception ex) {
                    }
                    if (PropInitUtil.isPayErrorReturn(SolmeTorApi.gameActivity) && manager.payCallback != null) {
                        //请求apk错误是否返回失败给游戏方
                        manager.payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_21031, String.format("notifyGoogle error"), ""));
                    }
                } else {
                    // When the server-check path runs out with a code other than 11028, the
                    // purchase is consumed anyway and reported under its own event; with 11028 it
                    // is left unconsumed.
                    if (errorCode != ErrorConst.CODE_11028) {
                        manager.consumeOrAcknowledge(purchase, needNoti);//次数用完
                        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(googleOrderId)) {
                            NetworkApi.networkWithEventError(Utils.getApp(), EyuReportEventName.EYU_ERROR_NOTIFY_GOOGLE_CONSUME,
                                    manager.buildReportJson(googleOrderId, orderId, accountId, "notifyGoogleManage", 0, e.getMessage()),
                                    manager.getUserId(accountId));

                        }
                    }
                }
            }

            // Every failure except 11028, retried or final, is reported both as a pay failure and
            // as a custom purchase event when both order ids are known.
            if (errorCode != ErrorConst.CODE_11028) {
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(googleOrderId)) {
                    NetworkApi.networkWithPayFail(orderId, 4, String.valueOf(errorCode),
                            manager.buildReportJson(googleOrderId, orderId, accountId, "notifyGoogleManage", 0, e.getMessage()),
                            manager.getUserId(accountId));
                    NetworkApi.networkWithEventError(Utils.getApp(), EyuReportEventName.EYU_CUSTOM_PURCHASE,
                            manager.buildReportJson(googleOrderId, orderId, accountId, "notifyGoogleManage", 0, e.getMessage()),
                            manager.getUserId(accountId));
                }
            }
        }

        /**
         * Runs the same purchase again with the reduced count, keeping the original needNoti and
         * notifyGoogle flags.
         */
        public static class RetryNotifyTask implements Runnable {
            public final NotifyCallback notifyCallback;
            public final int retryCount;

            public RetryNotifyTask(NotifyCallback notifyCallback, int retryCount) {
                this.notifyCallback = notifyCallback;
                this.retryCount = retryCount;
            }

            @Override
            public void run() {
                // Goes back through processPurchase rather than straight to the server, so a
                // status 0 or -1 row written in the meantime ends the retries.
                notifyCallback.manager.processPurchase(
                        notifyCallback.purchase,
                        notifyCallback.notifyGoogle,
                        retryCount,
                        notifyCallback.needNoti);
            }
        }
    }

    /**
     * 请求支付信道
     */
    public static class ResendCallback implements EyuApiCallback {
        /**
         * Order response whose data holds the pay_channel list and per-channel detail, read by
         * PayChannelTask.
         */
        public final ResponseEntity entity;
        public final Activity activity;
        public final EyuApiCallback callback;

        public ResendCallback(PurchaseManager manager, ResponseEntity entity, Activity activity, EyuApiCallback callback) {
            this.entity = entity;
            this.activity = activity;
            this.callback = callback;
        }

        /**
         * queryPurchases, to which requestPurchases hands this callback, calls only
         * EyuApiFailCallBack.
         */
        @Override
        public void EyuApiSuccessCallBack(JSONObject response) {

        }

        @Override
        public void EyuApiFailCallBack(Error error) {
            EyuSdkManager.getInstance().send(new PayChannelTask(this));
        }

        public static class PayChannelTask implements Runnable {

            public final ResendCallback resendCallback;

            public PayChannelTask(ResendCallback resendCallback) {
                this.resendCallback = resendCallback;
            }

            @Override
            public void run() {
                // When data has no pay_channel entry, it fails like an empty list.
                // Any exception, including a non-string channel, only re-enables pay, and the
                // callback is not called.
                try {
                    if (ParserJsonUtils.hasAndNotNull(resendCallback.entity.data, "pay_channel")) {
                        JSONArray array = resendCallback.entity.data.getJSONArray("pay_channel");
                        if (array.length() == 0) {
                            //请求失败无渠道,重新开启支付
                            EyuSdkManager.getInstance().enablePayAndHideDialog(resendCallback.activity);
                            resendCallback.callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11050, ErrorConst.getErrorMsg(resendCallback.activity, ErrorConst.CODE_11050), ""));
                        } else if (array.length() == 1) {
                            String channel = (String) array.get(0);
                            if (ApiConfig.googleLoginType.equals(channel)) {
                                if (PurchaseManager.getInstance().isReady() && EyuHeader.payItemBean != null) {
                                    PurchaseManager.getInstance().querySkuDetailsAsync(resendCallback.activity, EyuHeader.payItemBean.item_id, EyuHeader.payItemBean.product_type, resendCallback.callback);
                                } else {
                                    //重新开启支付
                                    EyuSdkManager.getInstance().enablePayAndHideDialog(resendCallback.activity);
                                    PurchaseManager.getInstance().init(resendCallback.activity);
                                    NetworkApi.networkWithEventError(resendCallback.activity, EyuReportEventName.EYU_DISCONNECTED_PURCHASE,
                                            ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(resendCallback.activity, ErrorConst.CODE_11025), "谷歌服务连接失败").getMessage());

                                    resendCallback.callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(resendCallback.activity, ErrorConst.CODE_11025), ""));
                                }
                            } else {
                                NetworkApi.newworkWithPayOrder(resendCallback.activity, resendCallback.callback, channel, null);
                            }
                        } else if (array.length() > 1) {
                            // With several channels, only those with an entry under detail become
                            // dialog rows: extra holds the channel, key its name and value its
                            // icon. The dialog is shown only while the activity is not finishing,
                            // and it is filled after show.
                            ArrayList<OrderIds> payChannels = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                String channel = (String) array.get(i);
                                if (ParserJsonUtils.hasAndNotNull(resendCallback.entity.data, "detail")) {
                                    JSONObject details = resendCallback.entity.data.getJSONObject("detail");
                                    if (ParserJsonUtils.hasAndNotNull(details, channel)) {
                                        OrderIds orderIds = new OrderIds();
                                        orderIds.extra = channel;

                                        JSONObject object = details.getJSONObject(channel);
                                        if (ParserJsonUtils.hasAndNotNull(object, "icon")) {
                                            orderIds.value = object.getString("icon");
                                        }
                                        if (ParserJsonUtils.hasAndNotNull(object, "name")) {
                                            orderIds.key = object.getString("name");
                                        }
                                        payChannels.add(orderIds);
                                    }
                                }
                            }
                            PayChannelDialog payChannelDialog = new PayChannelDialog(resendCallback.activity, resendCallback.callback);
                            if (resendCallback.activity != null && !resendCallback.activity.isFinishing()) {
                                payChannelDialog.show();
                                payChannelDialog.setGroup(payChannels);
                            }
                        }
                    } else {
                        EyuSdkManager.getInstance().enablePayAndHideDialog(resendCallback.activity);
                        resendCallback.callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11050, ErrorConst.getErrorMsg(resendCallback.activity, ErrorConst.CODE_11050), ""));
                    }
                } catch (Exception e) {
                    EyuSdkManager.getInstance().enablePayAndHideDialog(resendCallback.activity);
                    e.printStackTrace();
                }
            }
        }
    }
}
