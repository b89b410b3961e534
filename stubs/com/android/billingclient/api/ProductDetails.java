// Stand-in for Play Billing's ProductDetails (com.android.billingclient:billing, not served here).
// A product of the stand-in's store is a subscription with one offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        private SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String offerToken) {
        offers = Collections.singletonList(new SubscriptionOfferDetails(offerToken));
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }
}
