package com.solmetor.eyu.solmetor.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Fills its fields only when result is 1. Otherwise they stay unset, except payReport and
 * notifyReport, which are "1" whenever the server gave no value.
 */
public class OrderInfoResponse extends ApiResponse {
    public String productId;
    public String orderId;
    public String payUrl;
    public String payReport;
    public String notifyReport;
    public String developerPayload;
    public int out;

    public OrderInfoResponse(JSONObject jsonObject) {
        super(jsonObject);
        // parseData ran inside super(), so the defaults are set here, after it.
        if (TextUtils.isEmpty(payReport)) payReport = "1";
        if (TextUtils.isEmpty(notifyReport)) notifyReport = "1";
    }

    @Override
    public void parseData(String data) {
        try {
            if (isSuccess()) {
                JSONObject dataJson = new JSONObject(data);
                // optJSONObject returns null for a missing key. In that case the next dereference
                // throws, and the catch leaves this field and every later one unset.
                JSONObject orderJson = dataJson.optJSONObject("order");

                productId = orderJson.optString("product_id");
                orderId = orderJson.optString("order_id");

                // A missing "channel_return" has the same effect: productId and orderId are kept,
                // and the pay fields stay unset (the two report flags default to "1").
                JSONObject channelReturnJson = dataJson.optJSONObject("channel_return");

                payUrl = channelReturnJson.optString("url");
                payReport = channelReturnJson.optString("pay_report");
                notifyReport = channelReturnJson.optString("notify_report");
                developerPayload = channelReturnJson.optString("developerPayload");

                // Reads as 0 when "out" is missing or not numeric.
                out = channelReturnJson.optInt("out");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "OrderInfoResponse{" +
                "productId='" + productId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", payReport='" + payReport + '\'' +
                ", notifyReport='" + notifyReport + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", out=" + out +
                '}';
    }
}
