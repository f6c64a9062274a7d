/* Stand-in for Play Billing's SkuDetails, for this build: a product of the store's catalogue.
   There is no catalogue here, so none is ever handed out. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }
}
