/*
 * Routes Huawei account and in-app purchase calls to their helpers, and does nothing when the HMS
 * account SDK cannot be loaded. Account work goes to HuaweiAccountManager, product queries and
 * purchase results go to HuaweiIapHelper, and unconsumed-purchase checks go to HmsConsumeHelper.
 * Calling onCreate early prepares the sign-in service; without it, login builds the service on
 * first use. The host must pass activity results to onActivityResult, or sign-in and purchase
 * results are lost. requestPurchases chooses a pay channel from the server's response before any
 * order is placed.
 */
package com.solmetor.eyu.solmetor.huawei;

import android.app.Activity;
import android.content.Intent;

import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.base.BaseRecord;
import com.solmetor.eyu.solmetor.callbacks.BaseCallback;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.bean.ResponseEntity;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.core.base.util.ParserJsonUtils;
import com.solmetor.eyu.solmetor.dialog.PayChannelDialog;
import com.solmetor.eyu.solmetor.billing2.HmsConsumeHelper;
import com.solmetor.eyu.solmetor.billing2.HuaweiIapHelper;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.product.OrderIds;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.order.OrderRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiSdkChannel extends BaseRecord {
    public static HuaweiSdkChannel instance;

    /**
     * Lazy double-checked creation; HuaweiAccountManager.getInstance locks on the same class
     * object.
     */
    public static HuaweiSdkChannel getInstance() {
        if (null == instance) {
            synchronized (HuaweiSdkChannel.class) {
                if (null == instance) {
                    instance = new HuaweiSdkChannel();
                }
            }
        }
        return instance;
    }

    // Checks whether the HMS account SDK is present on the classpath.
    public boolean isHmsAvailable() {
        // The lookup is not cached, so it runs again on every public call; any exception, not only
        // ClassNotFoundException, counts as unavailable.
        try {
            Class.forName("com.huawei.hms.support.account.AccountAuthManager");
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    public void init() {
        if (isHmsAvailable()) {
        }
    }

    /**
     * When HMS is missing, the callback is never invoked, so a caller waiting on it gets no
     * answer.
     */
    public void login(Activity activity, EyuApiCallback apiCallback) {
        if (isHmsAvailable()) {
            HuaweiAccountManager.getInstance().login(activity,apiCallback);
        }
    }

    public void quickLogin(Activity activity, EyuApiCallback apiCallback) {
        if (isHmsAvailable()) {
            HuaweiAccountManager.getInstance().quickLogin(activity, apiCallback);
        }
    }

    public void logout() {
        if (isHmsAvailable()) {
            HuaweiAccountManager.getInstance().logout();
        }
    }

    /**
     * Builds the shared sign-in service ahead of time so a later login can start the sign-in
     * screen at once.
     */
    public void onCreate(Activity activity) {
        if (isHmsAvailable()) {
            HuaweiAccountManager.getInstance().init(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (isHmsAvailable()) {
            // Both helpers receive every activity result and filter by their own request code. The
            // account manager acts only on HMS_LOGIN_CODE.
            HuaweiAccountManager.getInstance().onActivityResult(requestCode,resultCode,data);
            HuaweiIapHelper.getInstance().onActivityResult(activity,requestCode,resultCode,data);
        }
    }

    public void getProductDetails(Activity activity, List<String> skuList, Map<String, String> nameMap, EyuApiCallback eyuApiCallback) {
        if (isHmsAvailable()) {
            HuaweiIapHelper.getInstance().getProductDetails(activity, skuList, 0, nameMap, eyuApiCallback);
        }
    }

    /**
     * Purchase flow. It first checks for unconsumed HMS purchases. If the check reports success,
     * the new purchase is refused with 31001 and the pay dialog is released. Otherwise the
     * server's pay_channel list decides: no list or no channels is a config error (31002), one
     * channel is ordered directly, and several open a chooser dialog.
     */
    public void requestPurchases(Activity activity, String productId, ResponseEntity response, EyuApiCallback apiCallback) {
        if (isHmsAvailable()) {
            // Both branches first release the pay dialog, except the one- and several-channel
            // paths of onFailed, which continue the purchase.
            HmsConsumeHelper.checkUnConsume(activity, productId, 0, new BaseCallback<String>() {
                @Override
                public void onSuccess(String responseCodeDesc) {
                    // The same description is logged and placed as the detail of the 31001 error.
                    ClientLog.showLogI(responseCodeDesc);
                    // Re-enables paying and hides the dialog before reporting, so the purchase UI
                    // is not left blocked.
                    EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                    apiCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_31001,
                            ErrorConst.getErrorMsg(activity, ErrorConst.CODE_31001), responseCodeDesc));
                }

                @Override
                public void onFailed(String responseCodeDesc) {
                    try {
                        // response.data must hold a non-null pay_channel array; its absence is
                        // turned into an exception below.
                        if (ParserJsonUtils.hasAndNotNull(response.data, "pay_channel")) {
                            JSONArray payChannelArray = response.data.getJSONArray("pay_channel");
                            if (payChannelArray.length() == 0) {
                                EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                                NetworkApi.networkWithEventError(activity, EyuReportEventName.PAY_CONFIG_ERROR, "paychannel is null");
                                apiCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_31002,
                                        ErrorConst.getErrorMsg(activity, ErrorConst.CODE_31002), ""));
                            } else if (payChannelArray.length() == 1) {
                                // The element is cast to String; any other type throws
                                // ClassCastException, which is caught below and reported as 31002.
                                // The pay dialog is not released on this path, and the order
                                // request takes over.
                                String pay_channel = (String) payChannelArray.get(0);
                                OrderRequest.requestOrderInfo(activity, apiCallback, pay_channel, null);
                            } else if (payChannelArray.length() > 1) {
                                ArrayList<OrderIds> orderIdsArrayList = new ArrayList<>();
                                // An entry is built only when detail exists and has an object for
                                // that channel, with name as key, icon as value and the channel id
                                // as extra. Channels without one are skipped, so the list can be
                                // shorter than the array or empty. For example, pay_channel
                                // ["a","b"] with detail only for "a" gives one entry.
                                for (int i = 0; i < payChannelArray.length(); i++) {
                                    String pay_channel = (String) payChannelArray.get(i);
                                    if (ParserJsonUtils.hasAndNotNull(response.data, "detail")) {
                                        JSONObject detailObject = response.data.getJSONObject("detail");
                                        if (ParserJsonUtils.hasAndNotNull(detailObject, pay_channel)) {
                                            OrderIds orderIds = new OrderIds();
                                            orderIds.extra = pay_channel;
                                            JSONObject payObject = detailObject.getJSONObject(pay_channel);
                                            if (ParserJsonUtils.hasAndNotNull(payObject, "icon")) {
                                                orderIds.value = payObject.getString("icon");
                                            }
                                            if (ParserJsonUtils.hasAndNotNull(payObject, "name")) {
                                                orderIds.key = payObject.getString("name");
                                            }
                                            orderIdsArrayList.add(orderIds);
                                        }
                                    }
                                }
                                // The dialog gets the purchase callback, so whichever channel the
                                // user picks reports through the same caller.
                                PayChannelDialog payChannelDialog = new PayChannelDialog(activity, apiCallback);
                                // When the activity is finishing, no dialog is shown and the
                                // callback is not called. Otherwise the group is set after show.
                                if (activity != null && !activity.isFinishing()) {
                                    payChannelDialog.show();
                                    payChannelDialog.setGroup(orderIdsArrayList);
                                }
                            }
                        } else {
                            // Throwing sends a missing list down the same path as a parse error,
                            // so both produce the config-error event and code 31002.
                            throw new JSONException("pay_channel is missing");
                        }
                    } catch (Exception exception) {
                        // Catches every failure in onFailed, whether a JSON error, a bad cast or
                        // the missing list. It releases the dialog, reports PAY_CONFIG_ERROR with
                        // the exception text, and fails the purchase with 31002 carrying that
                        // text.
                        EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                        NetworkApi.networkWithEventError(activity, EyuReportEventName.PAY_CONFIG_ERROR, exception.toString());
                        exception.printStackTrace();
                        apiCallback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_31002,
                                ErrorConst.getErrorMsg(activity, ErrorConst.CODE_31002), exception.toString()));
                    }
                }
            });

        }
    }

    public void checkUnConsume(Activity activity) {
        // Runs the check only when HMS is present, with the same 0 argument that requestPurchases
        // passes.
        if (isHmsAvailable()) {
            // No product id and no callback are passed, so the result of this check is never
            // reported to the caller.
            HmsConsumeHelper.checkUnConsume(activity, null,0,null);
        }
    }

}
