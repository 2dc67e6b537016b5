// Stand-in for Huawei IAP's IapClient: a local store that answers unpaid unless a test says otherwise.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The environment is always ready, no product is known, and every payment screen ends cancelled
 * (return code 60000). A test or the host changes that only through the static hook {@link StandIn}:
 * <ul>
 * <li>{@code StandIn.addProduct(String json)}: adds a product that obtainProductInfo answers; json
 * like {"productId":"gem_1","priceType":0,"price":"0.99","microsPrice":990000,"currency":"USD",
 * "productName":"..","productDesc":".."}.</li>
 * <li>{@code StandIn.setNextPurchase(boolean paid)}: when true, the next payment screen ends paid
 * (return code 0) with an InAppPurchaseData of the requested product and developer payload (one
 * payment only; then back to cancelled). A product already owned and not consumed gives 60051.</li>
 * <li>{@code StandIn.reset()}: forgets products, purchases and the pending setNextPurchase.</li>
 * </ul>
 * createPurchaseIntent's Status resolves by starting an Intent with action "standin.pay.huawei"
 * (extras "productId", "developerPayload") for a result; the host answers with any non-null Intent
 * and parsePurchaseResultInfoFromIntent reads the outcome from the hook, not from that Intent.
 * A paid purchase is listed by obtainOwnedPurchases until consumeOwnedPurchase. Task listeners are
 * called on the main looper.
 */
public class IapClient {
    private static final int CANCELED = 60000;
    private static final int ALREADY_OWNED = 60051;
    private static final int NOT_OWNED = 60052;

    /** The static test hook; see the class comment. */
    public static class StandIn {
        static final Map<String, ProductInfo> products = new LinkedHashMap<>();
        static final List<JSONObject> owned = new ArrayList<>();
        static PurchaseIntentReq pending;
        static boolean nextPaid;
        static int orders;

        public static synchronized void addProduct(String json) {
            try {
                ProductInfo product = new ProductInfo(new JSONObject(json));
                products.put(product.getProductId(), product);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public static synchronized void setNextPurchase(boolean paid) {
            nextPaid = paid;
        }

        public static synchronized void reset() {
            products.clear();
            owned.clear();
            pending = null;
            nextPaid = false;
        }
    }

    public Task<IsEnvReadyResult> isEnvReady(boolean showLogin) {
        return Task.ofResult(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        synchronized (StandIn.class) {
            for (String id : req.getProductIds()) {
                ProductInfo product = StandIn.products.get(id);
                if (product != null && product.getPriceType() == req.getPriceType()) {
                    found.add(product);
                }
            }
        }
        return Task.ofResult(new ProductInfoResult(found));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (StandIn.class) {
            StandIn.pending = req;
        }
        Intent intent = new Intent("standin.pay.huawei")
                .putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.ofResult(new PurchaseIntentResult(new Status(0, "success", intent)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        synchronized (StandIn.class) {
            PurchaseIntentReq req = StandIn.pending;
            boolean paid = StandIn.nextPaid && req != null && data != null;
            StandIn.pending = null;
            StandIn.nextPaid = false;
            if (!paid) {
                return new PurchaseResultInfo(CANCELED, null);
            }
            for (JSONObject owned : StandIn.owned) {
                if (req.getProductId().equals(owned.optString("productId"))) {
                    return new PurchaseResultInfo(ALREADY_OWNED, null);
                }
            }
            ProductInfo product = StandIn.products.get(req.getProductId());
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "HW.standin-" + (++StandIn.orders));
                json.put("productId", req.getProductId());
                json.put("productName", product != null ? product.getProductName() : req.getProductId());
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("developerPayload", req.getDeveloperPayload());
                json.put("purchaseState", 0);
                json.put("priceType", req.getPriceType());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            StandIn.owned.add(json);
            return new PurchaseResultInfo(0, json.toString());
        }
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> items = new ArrayList<>();
        synchronized (StandIn.class) {
            for (JSONObject owned : StandIn.owned) {
                if (owned.optInt("priceType") == req.getPriceType()) {
                    data.add(owned.toString());
                    items.add(owned.optString("productId"));
                }
            }
        }
        return Task.ofResult(new OwnedPurchasesResult(data, items));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (StandIn.class) {
            for (Iterator<JSONObject> it = StandIn.owned.iterator(); it.hasNext(); ) {
                if (it.next().optString("purchaseToken").equals(req.getPurchaseToken())) {
                    it.remove();
                    return Task.ofResult(new ConsumeOwnedPurchaseResult(0));
                }
            }
        }
        return Task.ofFailure(new IapApiException(new Status(NOT_OWNED, "product not owned")));
    }
}
