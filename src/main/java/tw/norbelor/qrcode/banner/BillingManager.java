/*
 * Wraps a Play Billing client for subscriptions and reports outcomes through one BillingListener.
 * The package-private constructor stores the activity and listener and connects at once. A
 * successful setup triggers queryPurchases, which scans owned subscriptions, acknowledges the
 * first purchased one if needed and reports whether one exists. launchSubscription looks up one
 * product, picks an offer token and opens the purchase screen, whose result later reaches
 * purchasesListener. Both purchase paths share acknowledgeListener and the client field, which
 * endConnection clears. Request failures use codes 98 and 99, and purchase results use 66, 77 and
 * 88.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.common.collect.ImmutableList;

/**
 * 訂閱 相關
 */
public final class BillingManager {
    /**
     * Receives the codes and results this class produces; every call site skips the call when the
     * listener is null.
     */
    public interface BillingListener {
        /**
         * Gets 99 from launchSubscription and 98 from queryPurchases when the client is missing or
         * not ready, and 99 when no usable offer is found.
         */
        void onRequestFailed(int result);
        /**
         * Gets 88 when at least one PURCHASED entry arrived, 77 when the user cancelled and 66 in
         * every other case.
         */
        void onPurchaseResult(int result);
        void onLaunchStarted(String name);
        /**
         * true when queryPurchases finds a PURCHASED subscription, false when it finds none.
         */
        void onSubscriptionChecked(boolean flag);
        void onServiceDisconnected(boolean flag);
        void onPurchased(Purchase purchase);
        /**
         * Both this and onServiceDisconnected receive subsQueryPending, as it stands at the time
         * of the callback, as their flag.
         */
        void onSetupFailed(BillingResult billingResult, boolean flag);
    }

    private Activity activity;
    /**
     * Only queryPurchases sets this, to true, so it is false until the first query starts and true
     * afterwards.
     */
    private boolean subsQueryPending;
    /**
     * Null before the constructor connects and after endConnection; launchSubscription and
     * queryPurchases check it and isReady() before any request.
     */
    private BillingClient billingClient;
    private BillingListener listener = null;

    /**
     * The client is dropped only when isReady() holds. Otherwise the field is left as it is.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady() == true) {
            billingClient.endConnection();
            // With the field null, launchSubscription reports 99 and queryPurchases reports 98
            // until startConnection builds a new client.
            billingClient = null;
        }
    }

    /**
     * If a client exists and isReady() holds, this only re-runs the purchase check. Otherwise it builds
     * a new client and connects. purchasesListener is a field initialiser, so it is already set
     * when the constructor calls this.
     */
    public void startConnection() {
        if (billingClient != null && billingClient.isReady() == true) {
            queryPurchases(); // 已有連接，再次查詢
            return;
        }

        // Results of billing flows launched on this client arrive in purchasesListener.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(purchasesListener)
                .enablePendingPurchases().build();

        // Setup completes asynchronously, and the purchase check starts only from the OK branch
        // below.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases(); // START ...
                }
                else {
                    // start fail...
                    if (listener != null) {
                        // Any non-OK setup code ends here; nothing in this class retries the
                        // connection.
                        listener.onSetupFailed(billingResult,subsQueryPending);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This only logs and reports; the client field is kept as it is.
                Log.v("TWMobile","BillingClientStateListener -- onBillingServiceDisconnected");
                if (listener != null) {
                    listener.onServiceDisconnected(subsQueryPending);
                }
            }
        });
    }

    /**
     * Starts a subscription purchase for one product id. It reports 99 when there is no client,
     * when isReady() is false, or when the lookup does not yield exactly one product with a non-empty
     * offer token. The purchase outcome itself arrives later through purchasesListener.
     */
    public void launchSubscription(String productId) {
        if (billingClient == null || billingClient.isReady() == false) {
            if (listener != null) {
                listener.onRequestFailed(99);
            }
            return;
        }

        // Reported before the lookup, so a launch that later fails with 99 is still preceded by
        // this call.
        if (listener != null) {
            listener.onLaunchStarted(productId);
        }

        // query product detail from google play
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        // Asks for a single SUBS product, so a usable answer is a one-element list.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // 查詢 google play
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    // A null list or any size other than one skips to the failure report with 99;
                    // two returned products also fail.
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                      List<ProductDetails> productDetailsList) {

                        // 取得訂閱 offer...
                        if (productDetailsList != null && productDetailsList.size() == 1) {
                            ProductDetails productDetails = productDetailsList.get(0);

                            // The loop overwrites this on each pass, so the token used is the last
                            // offer's: with three offers the third is chosen, and with none it
                            // stays empty.
                            String offerToken = "";
                            if (productDetails.getSubscriptionOfferDetails() != null) {
                                for (int j = 0; j < productDetails.getSubscriptionOfferDetails().size(); j++) {
                                    offerToken = productDetails.getSubscriptionOfferDetails().get(j).getOfferToken();
                                    Log.v("TWMobile","get product detail offerToken:"+offerToken);
                                }
                            }

                            // An empty value covers both null offer details and an empty offer
                            // list; a null token from the last offer is rejected too.
                            if (offerToken != null && offerToken.length() > 0) {

                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .setOfferToken(offerToken)
                                                        .build()
                                        );

                                // The flow result is not returned here; it arrives later in
                                // purchasesListener.onPurchasesUpdated.
                                BillingFlowParams billingFlowParams =
                                        BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .build();

                                // Launch the billing flow
                                billingClient.launchBillingFlow(activity, billingFlowParams);

                                // Returning skips the failure report below, which every other path
                                // reaches.
                                return;
                            }
                        }

                        // 訂閱fail
                        if (listener != null) {
                            listener.onRequestFailed(99);
                        }
                    }
                }
        );

    }

    /**
     * Checks existing subscriptions. It reports 98 when there is no client or isReady() is false. The
     * callback reports true on the first PURCHASED entry and stops scanning. It reports false when
     * no such entry is found.
     */
    public void queryPurchases() {
        if (billingClient == null || billingClient.isReady() == false) {
            if (listener != null) {
                listener.onRequestFailed(98);
            }
            return;
        }

        // Set before the async call, so once any query has started, onServiceDisconnected and
        // onSetupFailed report true.
        subsQueryPending = true;
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                        List<Purchase> list) {
                        boolean success = false;
                        Purchase item;
                        // Entries are checked in list order, and PENDING or other states are
                        // skipped.
                        for (Purchase purchase : list) {
                            item = purchase;
                            if (item != null && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                success = true;

                                Log.v("TWMobile","purchase.isAcknowledged :"+purchase.isAcknowledged()+", is autorenew:"+purchase.isAutoRenewing());

                                // 需要acknowledge
                                if (!purchase.isAcknowledged())
                                {
                                    // An unacknowledged purchase is acknowledged here; the reply
                                    // goes to acknowledgeListener, which ignores it.
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                                }

                                if (listener != null) {
                                    listener.onSubscriptionChecked(true);
                                }
                                // Stops at the first PURCHASED entry, so later purchased entries
                                // in the same list are neither acknowledged nor reported in this
                                // pass.
                                break;
                            }
                        }

                        // Also reached for an empty list: no subscriptions gives
                        // onSubscriptionChecked(false).
                        if (success == false) {
                            if (listener != null) {
                                listener.onSubscriptionChecked(false);
                                Log.v("TWMobile","onBillingQueryPurchaseState :false");
                            }
                        }
                    }
                });
    }

    /**
     * Receives billing flow results: each PURCHASED entry is acknowledged if needed and passed to
     * onPurchased, then one summary code follows.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult result,
                                        List<Purchase> purchases) {
            boolean success = false;

            // 0 is BillingResponseCode.OK. An OK result with a null list falls through to the
            // final branch and reports 66.
            if (result.getResponseCode() == 0 && purchases != null) { // success...

                for (Purchase purchase : purchases) {

                    // Unlike queryPurchases, this loop does not stop early, so every PURCHASED
                    // entry in the list is acknowledged and reported.
                    if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        // 需要acknowledge
                        if (!purchase.isAcknowledged())
                        {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                        }

                        if (listener != null) {
                            listener.onPurchased(purchase);
                            success = true;
                        }
                    }
                }

                if (listener != null) {
                    // Example: one PENDING and one PURCHASED entry give one onPurchased call and
                    // then 88, while only PENDING entries give 66.
                    if (success == true) {
                        listener.onPurchaseResult(BILLING_SUCCESS);
                    }
                    else {
                        listener.onPurchaseResult(BILLING_FAIL);
                    }
                }
            }
            else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) { // user cancel
                if (listener != null) {
                    listener.onPurchaseResult(BILLING_CANCEL);
                }
            }
            else { // fail
                if (listener != null) {
                    listener.onPurchaseResult(BILLING_FAIL);
                }
            }
        }
    };

    /**
     * Shared by both acknowledge calls; the outcome of each acknowledge request is ignored.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    /**
     * Codes passed to onPurchaseResult, kept apart from the 98 and 99 request-failure codes.
     */
    private static final int BILLING_FAIL = 66;
    private static final int BILLING_CANCEL = 77;
    private static final int BILLING_SUCCESS = 88;

    // Constructor 限定在 package-private ...
    BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        // acknowledgeListener is also a field initialiser and already set, so the first purchase
        // check can acknowledge as soon as setup succeeds.
        startConnection();
    }
}
