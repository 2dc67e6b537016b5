package com.solmetor.eyu.solmetor.response;

import org.json.JSONObject;

/**
 * Fills its fields only when result is 1. Otherwise they keep their declared values.
 */
public class OrderInfoResponse extends ApiResponse {
    public String productId;
    public String orderId;
    public String payUrl;
    public String payReport = "1";
    public String notifyReport = "1";
    public String developerPayload;
    public int out;

    public OrderInfoResponse(JSONObject jsonObject) {
        super(jsonObject);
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
                // and the pay fields stay unset.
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
