/*
 * Sends the two order-related server calls of the pay flow: placing an order before payment, and
 * notifying the server after a purchase on the huaweiLoginType path. Each call builds a request
 * bean, lets RequestEncryptor fill a form map from it, logs the bean as JSON and posts the map
 * through HttpHelper under a tag. Results come back only through the supplied EyuApiCallback, from
 * inside the HTTP handler, so callers get nothing on return. requestOrderInfo also drives the pay
 * dialog through EyuSdkManager and passes a placed order on to PurchaseManager, HuaweiIapHelper or
 * JumpOutLauncher.
 */
package com.solmetor.eyu.solmetor.order;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.billing.PurchaseManager;
import com.solmetor.eyu.solmetor.crypto.RequestEncryptor;
import com.solmetor.eyu.solmetor.network.HttpHelper;
import com.solmetor.eyu.solmetor.billing2.HuaweiIapHelper;
import com.solmetor.eyu.solmetor.util.JumpOutLauncher;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.response.OrderInfoResponse;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.BaseDataRequest;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooPayOrderBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.http.ApiResponseFactory;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.GYooGsonUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PriceUtil;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 订单请求
 * </pre>
 */
public class OrderRequest {

    /**
     * 提单
     *
     * @param activity
     * @param payCallback
     * @param payCode
     * @param skuDetails
     */
    public static void requestOrderInfo(Activity activity, EyuApiCallback payCallback, String payCode, SkuDetails skuDetails) {
        // Builds the order bean for payCode, encrypts it into the form map and posts it. On
        // success the flow branches by pay code: Google billing, Huawei IAP, or a web pay URL
        // for any other code.
        HashMap<String, String> map = new HashMap<>();
        GYooPayOrderBean payOrderBean = new GYooPayOrderBean(payCode);
        // The bean returned by create(activity) replaces the one just built, so that returned bean
        // is what gets encrypted and logged.
        payOrderBean = payOrderBean.create(activity);
        // The map stays empty until this call fills it from the bean, so it must run before the
        // post.
        RequestEncryptor.encryptMap(map, payOrderBean);
        ClientLog.showLogI(ApiConfig.PAY_ORDER_URL(), GYooGsonUtil.toJson(payOrderBean));
        HttpHelper.post(ApiConfig.PAY_ORDER_URL(), map, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ClientLog.showLogI("newworkWithPayOrder onFailure " + error_msg);
                // On a network failure the pay button is enabled again and the dialog is hidden at
                // once, before the caller hears of error 11028.
                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11028), error_msg));
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ClientLog.showLogI("requestOrderInfo " + response.toString());
                OrderInfoResponse orderInfoResponse = new OrderInfoResponse(response);
                ClientLog.showLogI(orderInfoResponse.toString());
                // A response that fails this check skips every pay branch and reaches the caller
                // as an Error holding the raw response text.
                if (orderInfoResponse.isSuccess()) {
                    if (ApiConfig.googleLoginType.equals(payCode)) {
                        // If billing is not ready, init is started and the order fails with 11025,
                        // so the user must pay again once billing has connected.
                        if (PurchaseManager.getInstance().isReady()) {
                            // 上报AppsFlyer 发起结账
                            if ("1".equals(orderInfoResponse.payReport) && EyuHeader.payItemBean != null) {
                                HashMap eventValues = new HashMap<>();
                                eventValues.put("user_id", EyuTool.getUserLoginName());
                                // The item money goes through PriceUtil.getDollarMoney before it
                                // is reported, with the item's own currency beside it.
                                eventValues.put("af_price", PriceUtil.getDollarMoney(EyuHeader.payItemBean.money));
                                eventValues.put("af_currency", EyuHeader.payItemBean.currency);
                                EyuTool.reportToAppsFly(Utils.getApp(), "af_initiated_checkout", eventValues);
                            }

                            // Forwards both outcomes to payCallback unchanged.
                            EyuApiCallback apiCallback = new EyuApiCallback() {
                                @Override
                                public void EyuApiFailCallBack(Error error) {
                                    payCallback.EyuApiFailCallBack(error);
                                }

                                @Override
                                public void EyuApiSuccessCallBack(JSONObject response) {
                                    payCallback.EyuApiSuccessCallBack(response);
                                }
                            };
                            // The server's orderId and notifyReport are passed with the
                            // SkuDetails, so the billing purchase is tied to the order just
                            // placed.
                            PurchaseManager.getInstance().orderNextBilling(activity, orderInfoResponse.orderId, orderInfoResponse.notifyReport, apiCallback, skuDetails);
                        } else {
                            PurchaseManager.getInstance().init(activity);
                            payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025), ""));
                        }

                    } else if (ApiConfig.huaweiLoginType.equals(payCode)) {
                        // 上报AppsFlyer 发起结账
                        if ("1".equals(orderInfoResponse.payReport) && EyuHeader.payItemBean != null) {
                            HashMap eventValues = new HashMap<>();
                            eventValues.put("user_id", EyuTool.getUserLoginName());
                            eventValues.put("af_price", PriceUtil.getDollarMoney(EyuHeader.payItemBean.money));
                            eventValues.put("af_currency", EyuHeader.payItemBean.currency);
                            EyuTool.reportToAppsFly(Utils.getApp(), "af_initiated_checkout", eventValues);
                        }

                        // 华为支付
                        try {
                            // Any exception thrown while starting the pay is caught below and
                            // turned into a failure, so the caller still gets a result.
                            HuaweiIapHelper.getInstance().goPay(activity, EyuHeader.payItemBean, 0, orderInfoResponse.orderId, orderInfoResponse, payCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // SolmeTorApi.gameActivity is used here to re-enable pay, not the
                            // activity that was passed in.
                            EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                            if (payCallback != null) {
                                payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_31007, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_31007), ""));
                            }
                            // 上报支付失败
                            NetworkApi.networkWithPayFail(orderInfoResponse.orderId, 2, String.valueOf(ErrorConst.CODE_21027), e.getMessage());
                        }
                    } else {
                        // web 支付
                        if (!TextUtils.isEmpty(orderInfoResponse.payUrl)) {
                            // 唤起支付
                            JumpOutLauncher.openJumpOut(activity, orderInfoResponse.payUrl, orderInfoResponse.out == 0);
                        } else {
                            // A successful order with no payUrl cannot go on, so it fails with
                            // 11050.
                            payCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11050, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11050), ""));
                        }
                    }
                } else {
                    payCallback.EyuApiFailCallBack(new Error(response.toString()));
                }
                // Runs on every success outcome, whichever branch was taken, and hides the dialog
                // after a 300 ms delay.
                EyuSdkManager.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EyuSdkManager.getInstance().hideDialog(activity);
                    }
                }, 300);
            }
        }, "OrderInfo");
    }

    /**
     * 华为订单通知
     * @param orderid
     * @param developerPayload
     * @param purchaseToken
     * @param callback
     */
    public static void notifyServerHuawei(String orderid, String developerPayload, String purchaseToken, EyuApiCallback callback) {
        // Sends the purchase token and developer payload with the order id, so the server can
        // match this purchase to its order.
        HashMap<String, String> map = new HashMap<>();
        // The request is built from the application context, since this method takes no Activity.
        BaseDataRequest baseDataRequest = new BaseDataRequest().create(Utils.getApp());
        baseDataRequest.data.put("developerPayload", developerPayload);
        baseDataRequest.data.put("purchaseToken", purchaseToken);
        baseDataRequest.data.put("order_id", orderid);
        RequestEncryptor.encryptMap(map, baseDataRequest);
        ClientLog.showLogI(ApiConfig.SKU_NOTIFY_HMS_URL(), GYooGsonUtil.toJson(baseDataRequest));
        HttpHelper.post(ApiConfig.SKU_NOTIFY_HMS_URL(), map, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ClientLog.showLogI("notifyServerHuawei onFailure" + error_msg);
                // Messages are looked up with SolmeTorApi.gameActivity because this method takes
                // no Activity.
                callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11028, ErrorConst.getErrorMsg(SolmeTorApi.gameActivity, ErrorConst.CODE_11028), error_msg));
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ClientLog.showLogI("notifyServerHuawei " + response.toString());
                try {
                    // Only a response that ApiResponseFactory judges successful reaches the
                    // success callback.
                    if (ApiResponseFactory.handleResponse(response).isSuccess()) {
                        callback.EyuApiSuccessCallBack(response);
                    } else {
                        callback.EyuApiFailCallBack(new Error(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "notify");
    }

}
