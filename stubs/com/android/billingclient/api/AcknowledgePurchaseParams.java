/* Stand-in for Play Billing's AcknowledgePurchaseParams, for this build: the purchase to acknowledge. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Nothing checks the token here, unlike Play Billing, whose build throws when none was
         * set.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
