package com.android.billingclient.api;

/** Builds billing answers: the stand-in's constructor is package-private. */
public final class BillingResults {

    private BillingResults() {
    }

    public static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }
}
