// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not served here).
// It connects at once. Its store is unpaid: it holds no purchase and no product unless a test's own
// addTestPurchase / addTestProduct call adds a subscription. A purchase flow ends USER_CANCELED.
// Answers are posted to the main looper, as the library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    private static final Map<String, Purchase> purchases = new LinkedHashMap<>(); // by product id
    private static final Map<String, String> offerTokens = new LinkedHashMap<>(); // by product id

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Stand-in only: the store holds a bought, unacknowledged subscription of this product. */
    public static void addTestPurchase(String productId, String purchaseToken) {
        purchases.put(productId, new Purchase(purchaseToken, false));
    }

    /** Stand-in only: the store offers this subscription with one offer. */
    public static void addTestProduct(String productId, String offerToken) {
        offerTokens.put(productId, offerToken);
    }

    /** Stand-in only: empties the store again. */
    public static void resetTestStore() {
        purchases.clear();
        offerTokens.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers OK whether or not the connection is ready, where the library reports
     * SERVICE_DISCONNECTED on a client that is not connected.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        if (ProductType.SUBS.equals(params.productType)) {
            for (Purchase purchase : purchases.values()) {
                found.add(new Purchase(purchase.getPurchaseToken(), purchase.acknowledged));
            }
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        post(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (Purchase purchase : purchases.values()) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
            listener.onAcknowledgePurchaseResponse(new BillingResult(code));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String offerToken = offerTokens.get(product.productId);
            if (offerToken != null && ProductType.SUBS.equals(product.productType)) {
                found.add(new ProductDetails(offerToken));
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases(), where the library's build
         * throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
