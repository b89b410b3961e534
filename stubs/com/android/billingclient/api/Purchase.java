// Stand-in for Play Billing's Purchase (com.android.billingclient:billing, not served here).
// The stand-in's store holds completed subscriptions only, and none is cancelled.
package com.android.billingclient.api;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String purchaseToken, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
