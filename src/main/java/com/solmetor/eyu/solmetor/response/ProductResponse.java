/*
 * Keeps the data string of a successful product reply, and later maps client product ids to server
 * item ids. parseData stores rawData only when result is 1. buildMap must be called afterwards
 * with the product ids. For each id that is a key of the data object and has a non-empty item_id,
 * it appends that item id and maps it back to the product id. For example, data
 * {"a":{"item_id":"x"}} with ids ["a","b"] gives itemIds [x] and itemKeys {x=a}.
 */
package com.solmetor.eyu.solmetor.response;

import android.text.TextUtils;

import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ProductResponse extends ApiResponse {
    public String rawData;
    /**
     * These initializers run after super() returns, which is safe because parseData never touches
     * them.
     */
    public List<String> itemIds = new ArrayList<>();
    public HashMap<String, String> itemKeys = new HashMap<>();

    public ProductResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Does nothing when the list is null or empty, or when rawData was never set. A repeat call
     * appends the same ids to itemIds again.
     */
    public void buildMap(List<String> cpProductIds) {
        try {
            if (cpProductIds != null && cpProductIds.size() > 0 && !TextUtils.isEmpty(rawData)) {
                JSONObject dataJson = new JSONObject(rawData);

                for (int i = 0; i < cpProductIds.size(); i++) {
                    JSONObject productJson = dataJson.optJSONObject(cpProductIds.get(i));

                    if (productJson != null) {
                        String itemId = productJson.optString("item_id");
                        if (!TextUtils.isEmpty(itemId)) {
                            itemIds.add(itemId);
                            itemKeys.put(itemId, cpProductIds.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If rawData is not a JSON object, the error is logged and the entries added so far
            // are kept.
            ClientLog.showLogE(e.toString());
        }
    }

    @Override
    public void parseData(String data) {
        try {
            if (isSuccess()) {
                rawData = data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
