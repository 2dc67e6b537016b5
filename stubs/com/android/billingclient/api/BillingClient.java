// Stand-in for Google Play Billing's BillingClient: a local store that answers unpaid unless a test says otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store connects at once, knows no products, and every purchase flow ends USER_CANCELED.
 * A test or the host changes that only through the static hook {@link StandIn}:
 * <ul>
 * <li>{@code StandIn.addProduct(String json)}: adds a product whose details querySkuDetailsAsync
 * answers; json like {"productId":"gem_1","type":"inapp","price":"$0.99",
 * "price_amount_micros":990000,"price_currency_code":"USD","title":"..","description":".."}
 * ("type" is "inapp" or "subs", default "inapp").</li>
 * <li>{@code StandIn.setNextPurchase(boolean paid)}: when true, the next launchBillingFlow ends OK
 * with a PURCHASED Purchase of the flow's product, carrying the obfuscated account/profile ids of
 * the flow params (one flow only; then back to cancelled).</li>
 * <li>{@code StandIn.reset()}: forgets products, purchases and the pending setNextPurchase.</li>
 * </ul>
 * A purchase made is listed by queryPurchasesAsync (its type) until consumeAsync; acknowledgePurchase
 * marks it acknowledged. Every listener is called on the main looper.
 */
public class BillingClient {

    /**
     * Declares only two of Play Billing's response codes.
     */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_NOT_OWNED = 8;

    /** The static test hook; see the class comment. */
    public static class StandIn {
        static final Map<String, SkuDetails> products = new LinkedHashMap<>();
        static final List<Purchase> owned = new ArrayList<>();
        static boolean nextPaid;
        static int orders;

        public static synchronized void addProduct(String json) {
            try {
                SkuDetails details = new SkuDetails(json);
                products.put(details.getSku(), details);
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
            nextPaid = false;
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener and without enablePendingPurchases; Play Billing's build()
         * throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The context is ignored; Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private BillingResult result(int code, String message) {
        return new BillingResult(ready ? code : SERVICE_DISCONNECTED, ready ? message : "not connected");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ready at once and always answers OK; Play Billing connects to the store service
     * asynchronously and can answer with an error.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (StandIn.class) {
            for (String sku : params.skusList) {
                SkuDetails details = StandIn.products.get(sku);
                if (ready && details != null && details.getType().equals(params.skuType)) {
                    found.add(details);
                }
            }
        }
        final BillingResult result = result(BillingResponseCode.OK, "");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? found : null);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown; the result arrives only through the
     * purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(SERVICE_DISCONNECTED, "not connected");
        }
        final BillingResult flowResult;
        final List<Purchase> purchases;
        synchronized (StandIn.class) {
            if (StandIn.nextPaid) {
                StandIn.nextPaid = false;
                SkuDetails details = params.skuDetails;
                Purchase purchase = new Purchase("GPA.standin-" + (++StandIn.orders), details.getSku(), details.getType(),
                        UUID.randomUUID().toString(), params.obfuscatedAccountId, params.obfuscatedProfileId);
                StandIn.owned.add(purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                flowResult = new BillingResult(BillingResponseCode.OK, "");
            } else {
                purchases = null;
                flowResult = new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled");
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(flowResult, purchases);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = ITEM_NOT_OWNED;
        synchronized (StandIn.class) {
            for (Iterator<Purchase> it = StandIn.owned.iterator(); ready && it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = result(code, code == BillingResponseCode.OK ? "" : "item not owned");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = ITEM_NOT_OWNED;
        synchronized (StandIn.class) {
            for (Purchase purchase : StandIn.owned) {
                if (ready && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = result(code, code == BillingResponseCode.OK ? "" : "item not owned");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        synchronized (StandIn.class) {
            for (Purchase purchase : StandIn.owned) {
                if (ready && purchase.type.equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        final BillingResult result = result(BillingResponseCode.OK, "");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, found);
            }
        });
    }
}
