/*
 * Runs on the UI thread once SkuDetailHandler has matched item ids, and picks which store prices
 * them. On the "HUAWEI" market channel it asks the Huawei channel; in every other case it asks
 * PurchaseManager. It takes the activity, callback and query type from the handler, and the ids
 * and keys from the response.
 */
package com.solmetor.eyu.solmetor;

import android.text.TextUtils;

import com.solmetor.eyu.solmetor.channel2.MarketChannelManager;
import com.solmetor.eyu.solmetor.billing.PurchaseManager;
import com.solmetor.eyu.solmetor.huawei.HuaweiSdkChannel;
import com.solmetor.eyu.solmetor.response.ProductResponse;

public class SkuDetailRunnable implements Runnable {

    private final ProductResponse response;
    private final SkuDetailHandler handler;

    public SkuDetailRunnable(SkuDetailHandler handler, ProductResponse response) {
        this.handler = handler;
        this.response = response;

    }

    @Override
    public void run() {

        // isEmpty runs first and accepts null, so equals is never called on a null channel; the
        // match is case-sensitive, so "huawei" takes the PurchaseManager branch.
        if (!TextUtils.isEmpty(MarketChannelManager.getInstance().getMarketChannel())
                && MarketChannelManager.getInstance().getMarketChannel().equals("HUAWEI")) {
            HuaweiSdkChannel.getInstance().getProductDetails(handler.activity, response.itemIds, response.itemKeys, handler.callback);
        } else {
            // Only this branch uses queryType; the Huawei call does not receive it.
            PurchaseManager.getInstance().querySkuListPrice(handler.activity, response.itemIds, handler.queryType, response.itemKeys, handler.callback);
        }
    }
}
