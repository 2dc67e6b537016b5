/*
 * Runs in-app purchases through the Huawei IAP client and reports each outcome to the game as JSON
 * through an EyuApiCallback. getProductDetails asks for product info and maps each usable product
 * to a JSON entry keyed by the game's own payment code. goPay stores the pending order in shared
 * instance fields, and isEnvReady checks the account environment, showing a sign-in screen if it
 * can. requestChannelPay then records a local order row and opens the payment screen. Both screens
 * return through onActivityResult, which the host activity must forward, and every flow ends in
 * onOrderSuccess, onOrderCancel or onOrderFailed.
 */
package com.solmetor.eyu.solmetor.billing2;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.response.OrderInfoResponse;
import com.solmetor.eyu.solmetor.db.OrderDbHelper;
import com.solmetor.eyu.solmetor.callbacks.BaseCallback;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.GYooPayItemBean;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.product.OrderDbInfo;
import com.solmetor.eyu.solmetor.sdk.common.Consts;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiIapHelper {

    /**
     * The one shared object created by getInstance; all goPay state lives on it, so a second goPay
     * before the first resolves overwrites what the first flow's callbacks read.
     */
    public static HuaweiIapHelper instance;
    /**
     * Tag passed to ClientLog by every log call in this class, through getLogTag.
     */
    public static String logTag = "HmsIabHelper";

    /**
     * 单例模式
     *
     * @return 返回其内部实例
     */
    public static HuaweiIapHelper getInstance() {
        // The outer check skips the lock once the object exists; the inner check stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (HuaweiIapHelper.class) {
                if (instance == null) {
                    instance = new HuaweiIapHelper();
                }
            }
        }
        return instance;
    }

    public static String getLogTag() {
        return logTag;
    }


    /**
     * 获取商品详情
     *
     * @param activity  调用的activity
     * @param skuList   商品id列表
     * @param priceType 商品类型
     * @param callback  接口回调
     */
    public void getProductDetails(final Activity activity, List<String> skuList, final int priceType, final Map<String, String> nameMap, final EyuApiCallback callback) {
        // A null or empty list fails at once with a plain Error rather than error JSON; callback
        // must be non-null on this path, since it is called without a check.
        if (skuList == null || skuList.size() <= 0) {
            callback.EyuApiFailCallBack(new Error("商品列表为空"));
            return;
        }
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(skuList);
        // The query is asynchronous: results arrive in the success listener, and failures go to
        // IapFailureListener, which reports them on the UI thread.
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the result if the invocation is successful.
                List<ProductInfo> productList = result.getProductInfoList();
                // Maps the game's payment code to the item's JSON serialized as a string, not as a
                // nested object.
                JSONObject skuDetails = new JSONObject();
                for (int i = 0; i < productList.size(); i++) {
                    ClientLog.showLogI(getLogTag(), "getProductDetails:" + i);
                    JSONObject skuItem = new JSONObject();
                    ProductInfo product = productList.get(i);
                    // Null entries in the result list are skipped, so they add nothing to
                    // skuDetails.
                    if (product == null) {
                        continue;
                    }
                    try {
                        // Only products whose price type is 0 are mapped; a product of any other
                        // price type adds no entry.
                        if (product.getPriceType() == 0) {
                            String payId = product.getProductId();
                            skuItem.put("productId", payId);
                            skuItem.put("type", "inapp");
                            skuItem.put("price_currency_code", product.getCurrency());
                            skuItem.put("price_amount_micros", product.getMicrosPrice());
                            skuItem.put("price", product.getPrice());
                            skuItem.put("title", product.getProductName());
                            skuItem.put("description", product.getProductDesc());
                            skuItem.put("name", product.getProductName());
                            // The token field carries the product id itself, so callers that read
                            // skuDetailsToken get the same value as productId.
                            skuItem.put("skuDetailsToken", product.getProductId());
                            skuItem.put("status", product.getStatus());
                            // nameMap must be non-null and maps the store product id to the game's
                            // code; for example, id "gem_100" mapped to "pay1" yields the key
                            // "pay1". Ids missing from the map or mapped to an empty string are
                            // dropped.
                            String paymentCode = nameMap.get(payId);//游戏商品标识
                            if (!TextUtils.isEmpty(paymentCode)) {
                                skuDetails.put(paymentCode, skuItem.toString());
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error aborts only the current product, because the put into
                        // skuDetails comes last; the loop moves on to the next product.
                        e.printStackTrace();
                    }

                }
                // Success is reported even when every product was skipped, in which case the game
                // receives an empty object.
                if (callback != null) {
                    ClientLog.showLogI(getLogTag(), "EyuApiSuccessCallBack:" + skuDetails.toString());
                    callback.EyuApiSuccessCallBack(skuDetails);
                }
            }
        }).addOnFailureListener(new IapFailureListener(this, activity, callback));

    }


    /**
     * The pending order, written by goPay and read later by the async listeners, onActivityResult
     * and the outcome methods; callback also decides whether any outcome reaches the game.
     */
    public int priceType;
    public String sdkOrder;
    public GYooPayItemBean payItem;
    public EyuApiCallback callback;
    public OrderInfoResponse orderInfo;

    /**
     * 支付
     *
     * @param activity  调用的activity
     * @param payItem   支付商品实体
     * @param priceType 商品类型
     * @param sdkOrder  sdk订单号
     * @param orderInfo 订单信息
     * @param callback  接口回调
     */
    public void goPay(final Activity activity, GYooPayItemBean payItem, int priceType, String sdkOrder, OrderInfoResponse orderInfo, EyuApiCallback callback) {
        // All fields are stored before any async call starts, because requestChannelPay and the
        // result handlers read them only later.
        this.sdkOrder = sdkOrder;
        this.priceType = priceType;
        this.payItem = payItem;
        this.callback = callback;
        this.orderInfo = orderInfo;
        //调用华为paySDK的接口 ，判断国家是否可用
        isEnvReady(activity);

    }

    /**
     * 判断当前国家和地区是否支持
     *
     * @param activity activity
     */
    public void isEnvReady(final Activity activity) {
        // On success this goes straight to requestChannelPay; on a failure that can be resolved,
        // the sign-in screen opens and its answer comes back to onActivityResult with
        // HMS_ENVREADY_CODE.
        Task<IsEnvReadyResult> isEnvReadyTask = Iap.getIapClient(activity).isEnvReady(true);
        isEnvReadyTask.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                isEnvReadyResult.getCarrierId();
                requestChannelPay(activity);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    // 60050: the user has to sign in first
                    if (status.getStatusCode() == 60050) {
                        // Only a status with a resolution can open the sign-in screen; without
                        // one, the order fails at once.
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, Consts.HMS_ENVREADY_CODE);
                            } catch (IntentSender.SendIntentException exp) {
                                // Every environment failure uses fail step 2, CODE_21027,
                                // CODE_31003 and PAY_CHANNEL_ERROR, and differs only in the
                                // message text.
                                onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31003, "login error:" + exp.getMessage(), EyuReportEventName.PAY_CHANNEL_ERROR);
                            }
                        } else {
                            onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31003, "The service location of the HUAWEI ID is not in the country or region where Huawei IAP supports settlement:" + status, EyuReportEventName.PAY_CHANNEL_ERROR);
                        }
                    } else if (status.getStatusCode() == 60054) {
                        onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31003, "The service location of the HUAWEI ID is not in the country or region where Huawei IAP supports settlement", EyuReportEventName.PAY_CHANNEL_ERROR);
                    } else {
                        // The status code is appended here so that unlisted codes can be told
                        // apart in the failure report.
                        onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31003, "The service location of the HUAWEI ID is not in the country or region where Huawei IAP supports settlement status:" + status.getStatusCode(), EyuReportEventName.PAY_CHANNEL_ERROR);
                    }
                } else {
                    onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31003, "isEnvReady Other Error msg:" + e.getMessage(), EyuReportEventName.PAY_CHANNEL_ERROR);
                }
            }
        });
    }


    /**
     * Pay结果的回调
     *
     * @param activity    activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The host activity must pass its own arguments here. resultCode is never read; outcomes
        // come only from parsing data, and any other requestCode is ignored.
        if (requestCode == Consts.HMS_ENVREADY_CODE) {//判断是否可用
            if (data == null) {
                onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31004, "login data null", EyuReportEventName.PAY_CHANNEL_ERROR);
                return;
            }
            // A parsed code of 0 resumes the purchase with the stored order fields; any other code
            // fails it with CODE_31004.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (returnCode == 0) {
                requestChannelPay(activity);
            } else {
                onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31004, "login cancel or failed:" + returnCode, EyuReportEventName.PAY_CHANNEL_ERROR);
            }
        } else if (requestCode == Consts.HMS_PAY_CODE) {
            // Result of the payment screen.
            if (data == null) {
                // No result counts as a cancel: the game is told and the local order row removed.
                Log.e("onActivityResult", "data is null");
                onOrderCancel(activity, sdkOrder);
                return;
            }
            // The parsed return code picks one of four paths: cancel, already-owned failure,
            // success, or generic failure.
            PurchaseResultInfo result = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            ClientLog.showLogI("returnCode:" + result.getReturnCode());

            switch (result.getReturnCode()) {
                case 60000:
                    // User cancels the payment.
                    onOrderCancel(activity, sdkOrder);
                    break;
                case 60051:
                    // The user has already owned the product.
                    onOrderFailed(activity, sdkOrder, 3, ErrorConst.CODE_21030, ErrorConst.CODE_31001, "product UnConsume", EyuReportEventName.PAY_CALLBACK_ERROR);
                    // Besides failing this order, this starts HmsConsumeHelper's check for
                    // unconsumed purchases on this activity.
                    HmsConsumeHelper.checkUnConsume(activity, null, 0, null);
                    break;
                case 0:
                    // The payment is successful.
                    try {
                        String inAppPurchaseData = result.getInAppPurchaseData();
                        result.getInAppDataSignature();
                        // Building the bean parses the purchase data string; a parse error lands
                        // in the catch below as fail step 3.
                        InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                        String developerPayload = inAppPurchaseDataBean.getDeveloperPayload();
                        // The server is told about the purchase first, with the payload read back
                        // from the purchase data. Consumption and the success callback run only
                        // after it accepts, so a server rejection reports fail step 4 and never
                        // consumes.
                        HmsConsumeHelper.notifyServer(activity, sdkOrder, developerPayload, inAppPurchaseDataBean.getPurchaseToken(), 2, new BaseCallback<String>() {
                            @Override
                            public void onSuccess(String object) {
                                // orderInfo and payItem are read from the fields when the server
                                // replies, not when the purchase was made.
                                HmsConsumeHelper.consume(activity, inAppPurchaseData, EyuTool.getUserLoginName(), orderInfo.notifyReport, payItem.currency, payItem.money);
                                onOrderSuccess();
                            }

                            @Override
                            public void onFailed(String msg) {
                                onOrderFailed(activity, sdkOrder, 4, ErrorConst.CODE_21031, ErrorConst.CODE_31006, msg, EyuReportEventName.PAY_CALLBACK_ERROR);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        onOrderFailed(activity, sdkOrder, 3, ErrorConst.CODE_21030, ErrorConst.CODE_31005, "pay failed : " + e.getMessage(), EyuReportEventName.PAY_CHANNEL_ERROR);
                    }
                    break;
                default:
                    // Any return code without its own case is reported with the raw code in the
                    // message.
                    onOrderFailed(activity, sdkOrder, 3, ErrorConst.CODE_21030, ErrorConst.CODE_31005, "pay failed : " + result.getReturnCode(), EyuReportEventName.PAY_CALLBACK_ERROR);
            }

        }
    }

    /**
     * 渠道取消支付
     *
     * @param activity 上下文
     * @param sdkOrder sdk生成订单号
     */
    public void onOrderCancel(Activity activity, String sdkOrder) {
        // CODE_31004 is also used for a failed or empty sign-in result, so the game cannot tell a
        // cancelled payment from a cancelled sign-in by error code alone.
        EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
        NetworkApi.networkWithPayCancel(sdkOrder);
        if (callback != null) {
            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_31004, ErrorConst.getErrorMsg(activity, ErrorConst.CODE_31004), ""));
        }
        // The local order row is removed last, after the server and the game have been told.
        OrderDbHelper.getInstance(activity).delete(sdkOrder);
    }

    /**
     * 游戏渠道支付错误回调
     *
     * @param activity 上下文
     * @param action   上报的事件名
     * @param msg      对应上报的message
     */
    public void onOrderError(Activity activity, String action, String msg) {
        // Sends the event name and message to the server's error report; onOrderFailed calls it on
        // every failure.
        NetworkApi.networkWithEventError(activity, action, msg);
    }

    /**
     * 支付失败
     *
     * @param activity   上下文
     * @param sdkOrder   sdk生成的订单号
     * @param failStep   错误层级
     * @param failCode   游戏渠道具体返回错误码
     * @param errCode    游戏渠道统一错误码
     * @param errMsg     游戏渠道错误信息
     * @param reportName 游戏渠道错误上报相应的event
     */
    public void onOrderFailed(Activity activity, String sdkOrder, final int failStep, final int failCode, int errCode, String errMsg, String reportName) {
        // In the calls shown, failStep is 2 for failures before the payment screen, 3 for a bad
        // payment result, and 4 when the server rejects a paid order. The pay lock is released
        // first so the game can start another purchase.
        EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
        NetworkApi.networkWithPayFail(sdkOrder, failStep, String.valueOf(failCode), errMsg);
        if (callback != null) {
            // The game receives the unified errCode with its localized text, and the raw errMsg as
            // extra detail.
            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(errCode, ErrorConst.getErrorMsg(activity, errCode), errMsg));
        }
        //统一错误上报
        onOrderError(activity, reportName, errMsg);
        // The row is deleted even when none was inserted, as with environment failures, which
        // happen before requestChannelPay runs.
        OrderDbHelper.getInstance(activity).delete(sdkOrder);
    }

    /**
     * 支付成功
     */
    public void onOrderSuccess() {
        // Builds the success JSON by parsing the message of the CODE_1 result from ErrorUtil; if
        // that parse throws, the error is printed and the game gets no success callback.
        EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
        if (callback != null) {
            try {
                callback.EyuApiSuccessCallBack(new JSONObject(ErrorUtil.getErrorJson(ErrorConst.CODE_1, "success", "").getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 对接渠道pay接口
     *
     * @param activity 上下文
     */
    public void requestChannelPay(final Activity activity) {
        //插入本地数据库
        OrderDbInfo orderDbInfo = new OrderDbInfo();
        // payItem, orderInfo and sdkOrder must already be set by goPay. The row is inserted before
        // the purchase intent, with pay state 0 and retry 0, so it exists whatever the outcome;
        // cancel and failure paths delete it, and the success path here leaves it.
        orderDbInfo.setPayState(0).setUserid(EyuTool.getUserLoginName()).setSdkOrder(sdkOrder).setRetry(0);
        orderDbInfo.setReport(orderInfo.notifyReport).setPrice(payItem.money).setCurrency(payItem.currency);
        OrderDbHelper.getInstance(activity).insert(orderDbInfo);

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(payItem.item_id);
        req.setPriceType(priceType);
        // The server's developer payload travels with the purchase, is read back from the purchase
        // data on success, and is passed to notifyServer.
        req.setDeveloperPayload(orderInfo.developerPayload);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // Only a resolvable status can open the payment screen; the result returns to
                // onActivityResult with request code HMS_PAY_CODE.
                if (status.hasResolution()) {
                    try {
                        // The payment screen's answer returns to onActivityResult under
                        // HMS_PAY_CODE.
                        status.startResolutionForResult(activity, Consts.HMS_PAY_CODE);
                    } catch (IntentSender.SendIntentException exp) {
                        ClientLog.showLogI(getLogTag(), exp.getMessage());
                        onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31007, "Error code:" + status.getStatusCode() + " msg:" + exp.getMessage(), EyuReportEventName.PAY_CHANNEL_ERROR);
                    }
                } else {
                    ClientLog.showLogE(getLogTag(), status.getStatusCode());
                    // A status with no resolution cannot show the payment screen, so the order
                    // fails with its status code and error string.
                    onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31007, "Error code:" + status.getStatusCode() + " msg:" + status.getErrorString(), EyuReportEventName.PAY_CHANNEL_ERROR);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    // All purchase-intent failures use fail step 2 and CODE_31007; IAP exceptions
                    // add their status code to the message.
                    onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31007, "Error code:" + returnCode + " msg:" + apiException.getMessage(), EyuReportEventName.PAY_CHANNEL_ERROR);
                    ClientLog.showLogE(getLogTag(), returnCode);
                } else {
                    ClientLog.showLogE(getLogTag(), e.toString());
                    onOrderFailed(activity, sdkOrder, 2, ErrorConst.CODE_21027, ErrorConst.CODE_31007, "pay Other Error msg:" + e.getMessage(), EyuReportEventName.PAY_CHANNEL_ERROR);
                }
            }
        });
    }


}
