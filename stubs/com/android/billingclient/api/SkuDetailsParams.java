/* Stand-in for Play Billing's SkuDetailsParams, for this build: which products a catalogue query asks for. */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> skusList;
    private String type;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Nothing is checked here, unlike Play Billing, whose build throws when the type or
         * product list is unset.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
