/* Stand-in for Play Billing's BillingClientStateListener, for this build: told how a connection went. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
