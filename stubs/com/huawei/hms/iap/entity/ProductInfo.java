// Stand-in for Huawei IAP's ProductInfo: a product's details, read from the JSON a test added.
package com.huawei.hms.iap.entity;

import org.json.JSONObject;

/**
 * Each getter reads the given JSON, with "" or 0 for an absent key; Huawei's class also has
 * subscription getters such as getSubPeriod.
 */
public class ProductInfo {
    private final JSONObject json;

    public ProductInfo(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getPriceType() {
        return json.optInt("priceType");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getMicrosPrice() {
        return json.optLong("microsPrice");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getProductDesc() {
        return json.optString("productDesc");
    }

    public int getStatus() {
        return json.optInt("status");
    }
}
