/*
 * Handles the server's reply to the SKU-list request that SolmeTorApi.requestChannelSkuDetail
 * posts, and keeps the caller's SKU list, activity, callback and query type for the next step. A
 * successful reply becomes a ProductResponse, which is matched against the requested SKUs. If any
 * item ids remain, a SkuDetailRunnable goes to the UI thread to ask the store for prices. An HTTP
 * failure or an empty match is reported as a failure on the UI thread.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;

import com.solmetor.eyu.solmetor.response.ProductResponse;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class SkuDetailHandler extends JsonResponseHandler {

    /**
     * The SKUs the caller asked for, passed to ProductResponse.buildMap before itemIds is checked.
     */
    public final List skuList;

    /**
     * Used to post every outcome onto the UI thread and read by SkuDetailRunnable for the store
     * query.
     */
    public final Activity activity;

    public final EyuApiCallback callback;

    /**
     * Forwarded unchanged to the store query; eyuSDKRequestGoogleSkuDetail always passes 0.
     */
    public final int queryType;

    public SkuDetailHandler(List skuList, Activity activity, EyuApiCallback callback, int queryType) {
        this.skuList = skuList;
        this.activity = activity;
        this.callback = callback;
        this.queryType = queryType;
    }

    /**
     * Posting to the UI thread means the caller's failure callback runs on the main thread,
     * whatever thread the HTTP library reports from; the server's error text becomes the Error
     * message.
     */
    @Override
    public void onFailure(int statusCode, String error_msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取服务器数据失败
                callback.EyuApiFailCallBack(new Error(error_msg));
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        ClientLog.showLogI("requestChannelSkuDetail:" + response);

        ProductResponse productResponse = new ProductResponse(response);

        productResponse.buildMap(skuList);

        // An empty itemIds leaves nothing to price, so the caller gets an Error with no message
        // and no store query is made.
        if (productResponse.itemIds.size() > 0) {
            activity.runOnUiThread(new SkuDetailRunnable(this, productResponse));
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取商品Sku（库存量单位）列表失败。渠道没有获取到sku点
                    callback.EyuApiFailCallBack(new Error());
                }
            });
        }

    }
}
