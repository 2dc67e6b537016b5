/*
 * Recovers and consumes Huawei IAP purchases that were paid but not yet consumed. checkUnConsume
 * asks the IAP client for owned purchases of one price type, hands any it finds to a background
 * PurchaseRecheckTask, and tells the caller whether the requested product is among them. For each
 * purchase, the task takes the order id from the developer payload and looks up the local order
 * record. It then has the server verify or be notified before calling consume, or consumes at
 * once. consume asks IAP to consume by purchase token, and on success deletes the local record and
 * reports revenue through handleReport.
 */
package com.solmetor.eyu.solmetor.billing2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.callbacks.BaseCallback;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PriceUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.db.OrderDbHelper;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.order.OrderRequest;
import com.solmetor.eyu.solmetor.product.OrderDbInfo;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.appsfly.AppsFlyerReport;
import com.solmetor.eyu.solmetor.sdk.plugin.ad.facebook.FacebookReport;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HmsConsumeHelper {
    /**
     * Public and non-final, so it can be reassigned; getTag reads the current value each time it
     * is called.
     */
    public static String TAG = "HmsConsumeHelper";

    public static String getTag() {
        return TAG;
    }

    /**
     * 检测是否有未消耗掉的商品，
     * 如果返回有且productId在summary中存在，则不再拉取支付界面
     */
    public static void checkUnConsume(final Activity activity, final String productId, int priceType, final BaseCallback<String> baseCallback) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();

        // Limits the owned-purchase query to the given price type, so only items of that kind are
        // returned and rechecked.
        ownedPurchasesReq.setPriceType(priceType);
        // The query is asynchronous, so this method returns at once and the callback fires later
        // from one of the two listeners.
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // getItemList holds the product ids of the owned items, which is why contains
                    // compares them directly with the requested productId.
                    List summary = result.getItemList();
                    if (summary != null && summary.size() > 0) {
                        // A match means the product is still owned and unconsumed. The recheck
                        // still starts for every returned purchase, and onSuccess tells the caller
                        // not to open the payment screen.
                        if (!TextUtils.isEmpty(productId) && summary.contains(productId)) {
                            pollingNotifyServer(activity, result);
                            if (baseCallback != null) {
                                baseCallback.onSuccess("存在相同未消耗的商品");
                            }
                            return;
                        }
                        // Owned items that do not match are still sent for recheck, but control
                        // falls through to onFailed below, so the caller goes on to pay.
                        pollingNotifyServer(activity, result);
                    }
                }
                // Reached when the result or list is null, the item list is empty, or no item
                // matches. Here onFailed means "no matching unconsumed item, launch payment"
                // rather than an error.
                if (baseCallback != null) {
                    baseCallback.onFailed("不存在相同未消耗的商品，拉起支付");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Query failure only logs the status code. It then reports through the same
                // onFailed channel as "no matching item", told apart only by the message text.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ClientLog.showLogE(getTag(), "onFailure returnCode:" + returnCode);

                } else {
                    ClientLog.showLogE(getTag(), e.toString());
                }
                if (baseCallback != null) {
                    baseCallback.onFailed("查询出现网络问题");
                }
            }
        });
    }

    /**
     * 消耗传入的商品
     */
    public static void consume(final Activity activity, String data, final String userId, final String report, final String currency,
                               final double price) {
        try {
            ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
            // Parses the purchase JSON string; malformed data throws JSONException, which skips
            // consumption entirely and only prints the stack trace.
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);
            String purchaseToken = inAppPurchaseData.getPurchaseToken();
            final String developerPayload = inAppPurchaseData.getDeveloperPayload();
            ClientLog.showLogI("developerPayload consume:" + developerPayload);
            String sdkOrderId = "";
            if (!TextUtils.isEmpty(developerPayload)) {
                // The SDK order id is the payload text before the first dot, e.g. "A123.abc" gives
                // "A123". A payload with no dot yields the whole payload, and an empty one leaves
                // orderId as "".
                sdkOrderId = developerPayload.split("\\.")[0];
            }
            final String orderId = sdkOrderId;
            ClientLog.showLogI("sdkOrderId:" + orderId);
            final String channelOrderId = inAppPurchaseData.getOrderID();
            inAppPurchaseData.getProductId();
            final String productName = inAppPurchaseData.getProductName();
            consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
            // Consumption is keyed only by purchase token; the order fields captured above are
            // used after IAP answers.
            Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
            task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                @Override
                public void onSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                    // Return type: ConsumeOwnedPurchaseResult
                    ClientLog.showLogI("ConsumeOwnedPurchaseResult:" + consumeOwnedPurchaseResult.getReturnCode());
                    // Only return code 0 counts as consumed; any other code is logged and nothing
                    // else happens.
                    if (consumeOwnedPurchaseResult.getReturnCode() == 0) {
                        //消耗成功
                        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(userId)) {
                            // The local record is deleted and revenue reported only when both
                            // orderId and userId are non-empty. The no-record path in
                            // PurchaseRecheckTask passes a null userId, so it consumes without
                            // touching the database or reporting.
                            OrderDbHelper.getInstance(activity).delete(orderId);
                            handleReport(report, userId, orderId, channelOrderId, productName, currency, price);
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof IapApiException) {
                        IapApiException apiException = (IapApiException) e;
                        apiException.getStatus();
                        int returnCode = apiException.getStatusCode();
                        ClientLog.showLogE(getTag(), "onFailure returnCode:" + returnCode);
                        // On failure the local order record is left in place, so a later recheck
                        // finds the order again; the error is also sent as a PAY_CONSUME_ERROR
                        // event.
                        NetworkApi.networkWithEventError(activity, EyuReportEventName.PAY_CONSUME_ERROR, "returnCode:" + returnCode + "msg:" + e.toString());
                    } else {
                        NetworkApi.networkWithEventError(activity, EyuReportEventName.PAY_CONSUME_ERROR, e.toString());
                        ClientLog.showLogE(getTag(), e.toString());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two independent reporting blocks, each in its own try, so a failure in the AppsFlyer
     * block does not stop the Facebook one.
     */
    public static void handleReport(String report, String userId, String orderId, String channelOrderId, String productName, String currency,
                                    double price) {
        // Only report "1" sends the AppsFlyer events and the server pay report. The Facebook block
        // below runs whatever this flag is.
        if ("1".equals(report)) {
            try {
                HashMap map = new HashMap();
                map.put("user_id", userId);
                // Revenue is the price converted by PriceUtil.getDollarMoney, the same conversion
                // used for every price field in this method.
                map.put("af_revenue", PriceUtil.getDollarMoney(price));
                map.put("af_currency", currency);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel_order_id", channelOrderId);
                jsonObject.put("order_id", orderId);
                jsonObject.put("user_id", userId);
                jsonObject.put("method", "");
                // The content JSON always carries errorCode 0 and puts the product name in
                // errorMsg; the Facebook block builds the same object.
                jsonObject.put("errorCode", 0);
                jsonObject.put("errorMsg", productName);
                map.put("af_content", jsonObject.toString());
                AppsFlyerReport.getInstance().report(Utils.getApp(), EyuReportEventName.EYU_PURCHASE, map);
                // getReportPrice maps the price to an extra event name. When it returns a
                // non-empty name, a second AppsFlyer event is sent.
                String afCustomDomestic = PropInitUtil.getReportPrice(Utils.getApp(), price);
                if (!TextUtils.isEmpty(afCustomDomestic)) {
                    HashMap domesticMap = new HashMap();
                    // The copy keeps the first event's map unchanged while this one swaps
                    // af_revenue for af_price.
                    domesticMap.putAll(map);
                    domesticMap.remove("af_revenue");
                    domesticMap.put("af_price", PriceUtil.getDollarMoney(price));
                    AppsFlyerReport.getInstance().report(Utils.getApp(), afCustomDomestic, domesticMap);
                }
                // Called only after both AppsFlyer reports, so an exception there also skips the
                // server pay report.
                NetworkApi.networkReportPay(orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Facebook reporting happens only when the configured event map has a
            // "fb_mobile_purchase" entry, whose value is used as the event name.
            if (EyuHeader.eventFacebookMap != null && EyuHeader.eventFacebookMap.containsKey("fb_mobile_purchase")) {
                Bundle fbbundle = new Bundle();
                fbbundle.putDouble("fb_price", PriceUtil.getDollarMoney(price));
                fbbundle.putString("fb_currency", currency);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel_order_id", channelOrderId);
                jsonObject.put("order_id", orderId);
                jsonObject.put("user_id", userId);
                jsonObject.put("method", "");
                jsonObject.put("errorCode", 0);
                jsonObject.put("errorMsg", productName);
                fbbundle.putString("fb_content", jsonObject.toString());

                FacebookReport.getInstance().sdkReport(EyuHeader.eventFacebookMap.get("fb_mobile_purchase"), PriceUtil.getDollarMoney(price), fbbundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries by recursion on failure, with one call per attempt, so retries = 1 gives at most two
     * requests before onFailed. The first success ends the chain with onSuccess.
     */
    public static void notifyServer(final Activity activity, final String orderId, final String developerPayload,
                                    final String purchaseToken, final int retries, final BaseCallback<String> baseCallback) {
        OrderRequest.notifyServerHuawei(orderId, developerPayload, purchaseToken, new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject response) {
                if (baseCallback != null) {
                    baseCallback.onSuccess("success");
                }
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                // Each failed attempt decrements retries. For example, 1 retries once with 0, and
                // the second failure reaches the else branch.
                if (retries > 0) {
                    notifyServer(activity, orderId, developerPayload, purchaseToken, retries - 1, baseCallback);
                } else {
                    if (null != baseCallback) {
                        baseCallback.onFailed("failed");
                    }
                }
            }
        });
    }

    /**
     * Starts a new thread per call, so the database lookups and network checks run off the
     * caller's thread.
     */
    public static void pollingNotifyServer(Activity activity, OwnedPurchasesResult ownedPurchasesResult) {
        Thread thread = new Thread(new PurchaseRecheckTask(ownedPurchasesResult, activity));
        thread.start();
    }

    /**
     * Walks every purchase in one owned-purchases result and picks a path for each based on the
     * local order record. The activity it holds is reused by the callbacks it creates.
     */
    public static class PurchaseRecheckTask implements Runnable {
        public final OwnedPurchasesResult result;
        public final Activity activity;

        public PurchaseRecheckTask(OwnedPurchasesResult result, Activity activity) {
            this.result = result;
            this.activity = activity;
        }

        @Override
        public void run() {
            // Data strings and signatures are read by the same index from two parallel lists in
            // the result.
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                String inAppPurchaseDataStr = result.getInAppPurchaseDataList().get(i);
                String inAppSignature = result.getInAppSignature().get(i);
                try {
                    InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
                    inAppPurchaseData.getPurchaseState();
                    String developerPayload = inAppPurchaseData.getDeveloperPayload();
                    ClientLog.showLogI("developerPayload1:" + developerPayload);
                    // Takes the text before the first dot, matching how consume derives the order
                    // id from the same payload.
                    String orderId = developerPayload.substring(0, developerPayload.indexOf("."));
                    ClientLog.showLogI("orderid:" + orderId);
                    // use orderid in db
                    OrderDbHelper orderDbHelper = OrderDbHelper.getInstance(activity);
                    // Null when no local record exists for this order id, e.g. after consume
                    // already deleted it.
                    final OrderDbInfo orderDbInfo = orderDbHelper.getOrderInfo(orderId);

                    // Orders with retry count 0 through 3 get a server pay check first. For
                    // example, retry 3 is checked, while retry 4 falls to the direct consume
                    // below.
                    if (orderDbInfo != null && orderDbInfo.getRetry() <= 3) {
                        ClientLog.showLogE(HmsConsumeHelper.getTag(), "orderDbInfo.getRetry():" + orderDbInfo.getRetry());
                        // check order again
                        NetworkApi.networkWithPayCheck(orderId, orderDbInfo.getUserid(), new PayCheckCallback(this, inAppPurchaseDataStr,
                                orderDbInfo, orderId, developerPayload, inAppPurchaseData));
                    } else if (orderDbInfo != null) {
                        ClientLog.showLogE(HmsConsumeHelper.getTag(), "orderDbInfo.getRetry():" + orderDbInfo.getRetry());
                        // Once retries pass 3, the purchase is consumed without a server check,
                        // still using the stored user, currency and price so reporting can happen.
                        consume(activity, inAppPurchaseDataStr, orderDbInfo.getUserid(), orderDbInfo.getReport(), orderDbInfo.getCurrency(),
                                orderDbInfo.getPrice());
                    } else {
                        // No local record: consume anyway, with a null user and report "0", which
                        // skips deletion and revenue reporting.
                        consume(activity, inAppPurchaseDataStr, null, "0", "", 0.0);
                    }
                } catch (JSONException e) {
                    // A bad entry is only logged, and the loop moves on to the next purchase.
                    ClientLog.showLogE(HmsConsumeHelper.getTag(), "checkUnConsume:" + e.toString());
                }
            }
        }
    }

    /**
     * Receives the server pay check result for one purchase and carries everything consume and the
     * retry logic need later.
     */
    public static class PayCheckCallback implements EyuApiCallback {
        public final PurchaseRecheckTask recheckTask;
        public final String inAppPurchaseDataStr;
        public final OrderDbInfo orderDbInfo;
        public final String orderId;
        public final String developerPayload;
        public final InAppPurchaseData inAppPurchaseData;

        public PayCheckCallback(PurchaseRecheckTask recheckTask, String inAppPurchaseDataStr, OrderDbInfo orderDbInfo, String orderId, String developerPayload, InAppPurchaseData inAppPurchaseData) {
            this.recheckTask = recheckTask;
            this.inAppPurchaseDataStr = inAppPurchaseDataStr;
            this.orderDbInfo = orderDbInfo;
            this.orderId = orderId;
            this.developerPayload = developerPayload;
            this.inAppPurchaseData = inAppPurchaseData;
        }

        @Override
        public void EyuApiFailCallBack(Error error) {
            // A failed pay check falls back to notifying the server with one retry;
            // NotifyRetryCallback then decides between consuming and counting a failure.
            notifyServer(recheckTask.activity, orderId, developerPayload, inAppPurchaseData.getPurchaseToken(),
                    1, new NotifyRetryCallback(this));
        }

        @Override
        public void EyuApiSuccessCallBack(JSONObject response) {
            // Server confirmed the order, so the purchase is consumed with the stored order
            // details.
            consume(recheckTask.activity, inAppPurchaseDataStr, orderDbInfo.getUserid(), orderDbInfo.getReport(), orderDbInfo.getCurrency(),
                    orderDbInfo.getPrice());
        }
    }

    /**
     * Ends the notify fallback: on success it consumes, on failure it records one more failed
     * round against the order.
     */
    public static class NotifyRetryCallback implements BaseCallback<String> {
        public final PayCheckCallback payCheckCallback;

        public NotifyRetryCallback(PayCheckCallback payCheckCallback) {
            this.payCheckCallback = payCheckCallback;
        }

        @Override
        public void onSuccess(String s) {
            // Notification accepted, so consume proceeds exactly as in a successful pay check.
            HmsConsumeHelper.consume(payCheckCallback.recheckTask.activity, payCheckCallback.inAppPurchaseDataStr, payCheckCallback.orderDbInfo.getUserid(),
                    payCheckCallback.orderDbInfo.getReport(), payCheckCallback.orderDbInfo.getCurrency(), payCheckCallback.orderDbInfo.getPrice());
        }

        @Override
        public void onFailed(String err) {
            // Both notify attempts failed: the retry count is raised and saved, and the purchase
            // stays unconsumed. For example, a count of 3 becomes 4, and the next recheck consumes
            // it directly.
            payCheckCallback.orderDbInfo.setRetry(payCheckCallback.orderDbInfo.getRetry() + 1);
            OrderDbHelper.getInstance(payCheckCallback.recheckTask.activity).update(payCheckCallback.orderDbInfo);
            ClientLog.showLogE(getTag(), "onFailed:" + err);
        }
    }
}
