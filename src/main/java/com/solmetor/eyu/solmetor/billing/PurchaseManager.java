package com.solmetor.eyu.solmetor.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.ResponseEntity;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ParserJsonUtils;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.PropInitUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.VeDateUtil;
import com.solmetor.eyu.solmetor.dialog.PayChannelDialog;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.orderdb.OrderDbHelper;
import com.solmetor.eyu.solmetor.product.OrderIds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseManager {

    /**
     * Handles the server's answer to a purchase notification. A failure retries with a decreasing
     * count. When the count runs out, the order leaves mPurchaseProducingOrders. Without
     * notifyGoogle it is then consumed, unless the result is 11028.
     */
    public static class NotifyCallback implements EyuApiCallback {
        public final PurchaseManager manager;
        public final String productId;
        public final Purchase purchase;
        public final boolean consume;
        public final int retryCount;

        public final boolean notifyGoogle;

        public NotifyCallback(PurchaseManager manager, String productId, Purchase purchase, boolean consume,
                       int retryCount, boolean notifyGoogle) {
            this.manager = manager;
            this.productId = productId;
            this.purchase = purchase;
            this.consume = consume;
            this.retryCount = retryCount;
            this.notifyGoogle = notifyGoogle;
        }

        @Override
        public void EyuApiSuccessCallBack(JSONObject result) {
            // A failed database write is ignored so that consumption still happens.
            try {
                OrderDbHelper.getSqlManager(Utils.getApp())
                        .addGGorder(productId, purchase.getOrderId(), purchase.getPurchaseToken(), 0);
            } catch (Exception ex) {
            }
            consumePurchase(manager, purchase, consume);
        }

        @Override
        public void EyuApiFailCallBack(Error e) {
            // errorCode stays 0 when the message is not JSON with an integer result.
            int errorCode = 0;
            JSONObject j = new JSONObject();
            try {
                j = new JSONObject(e.getMessage());
                errorCode = j.getInt("result");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String userId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            String orderReference = purchase.getOrderId();
            String googleOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            int countdown = retryCount;
            // Retries while retryCount is 2 or more. Starting from 3: a failure at 3 retries with
            // 2 after 10 s (5 s with notifyGoogle). A failure at 2 retries with 1 after 20 s (10
            // s). A failure at 1 gives up.
            boolean needRetry = countdown >= 2;
            if (needRetry) {
                long time = 0;
                countdown--;
                if (!notifyGoogle) {
                    time = 10000 * (3 - countdown);
                } else {
                    time = 5000 * (3 - countdown);
                }
                Log.i(ApiConfig.logTag, googleOrderId + " 剩余可执行次数: " + countdown + "延迟执行: " + time);
                EyuSdkManager.getInstance().postDelayed(new RetryNotifyTask(this, countdown), time);
                if (notifyGoogle) {
                    try {
                        // The error-order row is inserted when retryCount is 2 and updated
                        // otherwise, both times with count 3 and the current time.
                        if (2 == retryCount) {
                            OrderDbHelper.getSqlManager(Utils.getApp()).addGGErrorOrder(googleOrderId, 3, VeDateUtil.getSqlTime());
                        } else {
                            OrderDbHelper.getSqlManager(Utils.getApp()).updateGGErrorOrder(googleOrderId, 3, VeDateUtil.getSqlTime());
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    // Stores the remaining count for this order, except for result 11028.
                    if (errorCode != ErrorConst.CODE_11028) {
                        try {
                            OrderDbHelper.getSqlManager(Utils.getApp()).updateGGErrorOrder(googleOrderId, countdown, null);
                        } catch (Exception ex) {
                            Log.i(ApiConfig.logTag, ex.getMessage());
                        }
                    }
                }
            } else {
                // Retries are exhausted: the order is removed from mPurchaseProducingOrders, and
                // pay is re-enabled when consume is set.
                manager.mPurchaseProducingOrders.remove(googleOrderId);

                if (consume) {
                    EyuSdkManager.getInstance().enablePayAndHideDialog(SolmeTorApi.gameActivity);
                }

                if (notifyGoogle) {//谷歌补发调用次数用完之后
                    try {
                        OrderDbHelper.getSqlManager(Utils.getApp()).updateGGErrorOrder(googleOrderId, 3, VeDateUtil.getSqlTime());
                    } catch (Exception ex) {
                    }
                    if (PropInitUtil.isPayErrorReturn(SolmeTorApi.gameActivity) && manager.mPayCallback != null) {
                        //请求apk错误是否返回失败给游戏方
                        manager.mPayCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_21031, String.format("notifyGoogle error"), ""));
                    }
                } else {
                    if (errorCode != ErrorConst.CODE_11028) {
                        consumePurchase(manager, purchase, consume);//次数用完
                        if (!TextUtils.isEmpty(googleOrderId) && !TextUtils.isEmpty(orderReference)) {
                            NetworkApi.networkWithEventError(Utils.getApp(), EyuReportEventName.EYU_ERROR_NOTIFY_GOOGLE_CONSUME,
                                    manager.buildReportJsonFor(orderReference, googleOrderId, userId, "notifyGoogleManage", 0, e.getMessage()),
                                    manager.getUserIdOf(userId));

                        }
                    }
                }
            }

            // Runs on every failure, including ones that schedule a retry. It is skipped for 11028
            // or when either id is empty.
            if (errorCode != ErrorConst.CODE_11028) {
                if (!TextUtils.isEmpty(googleOrderId) && !TextUtils.isEmpty(orderReference)) {
                    NetworkApi.networkWithPayFail(googleOrderId, 4, String.valueOf(errorCode),
                            manager.buildReportJsonFor(orderReference, googleOrderId, userId, "notifyGoogleManage", 0, e.getMessage()),
                            manager.getUserIdOf(userId));
                    NetworkApi.networkWithEventError(Utils.getApp(), EyuReportEventName.EYU_CUSTOM_PURCHASE,
                            manager.buildReportJsonFor(orderReference, googleOrderId, userId, "notifyGoogleManage", 0, e.getMessage()),
                            manager.getUserIdOf(userId));
                }
            }
        }

        /**
         * Runs the same purchase again with the reduced count, keeping the original consume and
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
                handlePurchaseWithRetry(notifyCallback.manager,
                        notifyCallback.purchase,
                        notifyCallback.notifyGoogle,
                        retryCount,
                        notifyCallback.consume);
            }
        }
    }

    /**
     * 请求支付信道
     */
    public static class ResendCallback implements EyuApiCallback {
        public final ResponseEntity entity;
        public final Activity activity;
        public final EyuApiCallback callback;

        public ResendCallback(PurchaseManager manager, ResponseEntity entity, Activity activity, EyuApiCallback callback) {
            this.entity = entity;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void EyuApiSuccessCallBack(JSONObject response) {

        }

        /**
         * Any failure starts channel selection from the entity.data already received; success does
         * nothing.
         */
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
                // When data has no pay_channel entry, nothing runs and the callback is not called.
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
                            // A single channel skips the dialog. Google goes straight to the
                            // product query when billing is ready and payItemBean is set; any
                            // other channel is ordered directly.
                            String channel = (String) array.get(0);
                            if (ApiConfig.googleLoginType.equals(channel)) {
                                if (PurchaseManager.getInstance().isReady() && EyuHeader.payItemBean != null) {
                                    PurchaseManager.getInstance().querySkuDetailsAsync(resendCallback.activity, EyuHeader.payItemBean.item_id, EyuHeader.payItemBean.product_type, resendCallback.callback);
                                } else {
                                    //重新开启支付
                                    EyuSdkManager.getInstance().enablePayAndHideDialog(resendCallback.activity);
                                    // Billing is not ready: it is re-initialized, the disconnect
                                    // is reported, and the callback gets 11025.
                                    PurchaseManager.getInstance().init(resendCallback.activity);
                                    NetworkApi.networkWithEventError(resendCallback.activity, EyuReportEventName.EYU_DISCONNECTED_PURCHASE,
                                            ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(resendCallback.activity, ErrorConst.CODE_11025), "谷歌服务连接失败").getMessage());

                                    resendCallback.callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, ErrorConst.getErrorMsg(resendCallback.activity, ErrorConst.CODE_11025), ""));
                                }
                            } else {
                                NetworkApi.newworkWithPayOrder(resendCallback.activity, resendCallback.callback, channel, null);
                            }
                        } else if (array.length() > 1) {
                            ArrayList<OrderIds> packagesIds = new ArrayList<>();
                            // Each channel becomes an OrderIds with extra set to the channel,
                            // value to icon and key to name. Channels missing from detail are left
                            // out of the dialog.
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
                                        packagesIds.add(orderIds);
                                    }
                                }
                            }
                            PayChannelDialog endDialog = new PayChannelDialog(resendCallback.activity, resendCallback.callback);
                            // The dialog is shown only for a live activity, and its list is set
                            // after show.
                            if (resendCallback.activity != null && !resendCallback.activity.isFinishing()) {
                                endDialog.show();
                                endDialog.setGroup(packagesIds);
                            }
                        }
                    }
                } catch (Exception e) {
                    EyuSdkManager.getInstance().enablePayAndHideDialog(resendCallback.activity);
                    e.printStackTrace();
                }
            }
        }
    }
}
