/*
 * Wraps a Play Billing client for one activity. It connects at construction, and once connected it
 * tells the listener and runs a forced purchase query. Every public request goes through
 * executeWhenConnected, which runs it at once when the connected flag is set, or otherwise opens a
 * new connection and runs it only after setup succeeds. Purchase lists from queries and from the
 * purchase flow both pass through processPurchases, which verifies signatures, acknowledges
 * purchased items and maps each kept purchase to a pending flag for the BillingListener. Setup and
 * query errors go to listener.onError, while purchase flow errors show a dialog on the activity.
 */
package it.mm.android.rainyday.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import it.mm.android.rainyday.MainActivity;
import it.mm.android.rainyday.R;
import it.mm.android.rainyday.RainApplication;
import it.mm.android.rainyday.h.SecretDecoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Set to null by disconnect; after that, every request checks for null, logs and does nothing.
     */
    private BillingClient billingClient;
    /**
     * Set true only after a successful setup and false when the service disconnects; disconnect
     * does not change it.
     */
    private boolean connected;
    private final MainActivity activity;
    /**
     * Last setup response code; it stays -1 until the first setup callback arrives.
     */
    private int responseCode = -1;
    /**
     * Allows at most one acknowledgement in flight at a time; the acknowledgement callback clears
     * it whatever the result.
     */
    private boolean acknowledging = false;
    /**
     * Base64 X.509 RSA key passed to SignatureVerifier for every purchased item.
     */
    private final String publicKey;
    private final BillingListener listener;

    public BillingManager(final MainActivity activity, final BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        // The manager is its own PurchasesUpdatedListener, so results of the purchase flow arrive
        // in onPurchasesUpdated.
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();

        // Inside the anonymous Runnable, this would refer to the Runnable, so the manager is
        // captured here.
        final BillingManager me = this;
        // onConnected runs before the forced query, so the listener learns of the connection
        // first. Passing true makes handleQueryResult notify even when the purchases match the
        // stored premium state.
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
                me.queryPurchases(true);
            }
        });
        // processPurchases reads publicKey through verifySignature, so it has to be set before any
        // purchase list is processed.
        SecretDecoder googleSecret = new SecretDecoder();
        publicKey = googleSecret.getSecret();
    }

    /**
     * Builds a map from each kept purchase to true when pending and false when purchased. A
     * purchased item whose signature fails is logged and left out, as is any purchase in another
     * state; a null list gives an empty map. An unacknowledged purchased item is acknowledged
     * unless another acknowledgement is still in flight, in which case it is still put in the map
     * and left for a later pass.
     */
    private HashMap<Purchase, Boolean> processPurchases(List<Purchase> list) {
        HashMap<Purchase, Boolean> purchases = new HashMap<>();
        if (list != null) {
            for (Purchase purc : list) {
                boolean pending;
                // 1 = purchased
                if (purc.getPurchaseState() == 1) {
                    if (!verifySignature(purc.getOriginalJson(), purc.getSignature())) {
                        RainApplication.analytics.logEvent("billing_v3", "bad_signature_purchase: " + purc.getSku());
                        RainApplication.analytics.logEvent("billing_v3", "bad_signature_order: " + purc.getOrderId());
                        continue;
                    }

                    pending = false;

                    if (!purc.isAcknowledged() && !acknowledging) {
                        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                        builder.setPurchaseToken(purc.getPurchaseToken());
                        AcknowledgePurchaseParams params = builder.build();
                        // Set before the call so later items in this same loop skip acknowledging.
                        acknowledging = true;
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult result) {
                                if (result.getResponseCode() == 0) {
                                    RainApplication.analytics.logEvent("billing_v3", "premium_upgrade_ack_ok");
                                } else {
                                    RainApplication.analytics.logEvent("billing_v3", "premium_upgrade_ack_failed: " + result.getResponseCode());
                                }
                                // Reset on success and failure alike, so a failed acknowledgement
                                // is tried again the next time this purchase is processed.
                                acknowledging = false;
                            }
                        });
                    }
                // 2 = pending
                } else if (purc.getPurchaseState() == 2) {
                    pending = true;
                } else {
                    RainApplication.analytics.logEvent("billing_v3", "purchase_status_not_identified");
                    continue;
                }

                purchases.put(purc, pending);

            }
        } else {
            RainApplication.analytics.logEvent("billing_v3", "list_purchases_null");
        }

        return purchases;
    }

    /**
     * Runs the task now when connected. Otherwise it starts a new connection and the task runs
     * only if that setup succeeds; on failure listener.onError is called and the task is dropped.
     */
    private void executeWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            RainApplication.analytics.logEvent("billing_v3", "billing_connection_retry");
            startConnection(runnable);
        }
    }

    /**
     * called forces notification; without it, the listener hears only when the purchases disagree
     * with the stored premium flag.
     */
    private void handleQueryResult(Purchase.PurchasesResult result, boolean called) {
        if (billingClient == null) {
            RainApplication.analytics.logEvent("billing_v3", "billing_client_null_query_purchases_finished");
            return;
        }

        // A nonzero code reaches listener.onError, and no purchases are processed.
        if (result.getResponseCode() != 0) {
            RainApplication.analytics.logEvent("billing_v3", "query_purchases_error: " + result.getResponseCode());
            listener.onError(result.getResponseCode());
            return;
        }

        HashMap<Purchase, Boolean> purchases = processPurchases(result.getPurchasesList());

        // Notify only when forced or when the stored premium state no longer matches the purchases
        if (called || !RainApplication.preferences.isPremium() && purchases.size() > 0 || RainApplication.preferences.isPremium() && purchases.size() == 0) {
            // Because && binds before ||, the listener is told when called is true or when stored
            // and found state differ. Example: called false, stored premium true and an empty map
            // notifies, so the listener can downgrade; stored premium true with one purchase
            // notifies no one.
            this.listener.onPurchasesLoaded(purchases);
        }
    }

    private void startConnection(final Runnable task) {
        if (this.billingClient != null) {
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == 0) {
                        connected = true;
                        if (task != null) task.run();
                    } else {
                        RainApplication.analytics.logEvent("billing_v3", "billing_connection_error: " + result.getResponseCode());
                        listener.onError(result.getResponseCode());
                    }
                    // Recorded after both branches, so getLastResponseCode reflects the latest
                    // setup attempt, whether or not it succeeded.
                    responseCode = result.getResponseCode();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connected = false;
                }
            });
        } else {
            RainApplication.analytics.logEvent("billing_v3", "billing_client_null_start_connection");
        }
    }

    /**
     * A malformed key arrives as IOException and counts as a failed signature, so the purchase is
     * dropped from the map.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(this.publicKey, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {

        // On OK, the processed map goes to the listener even when it is empty.
        if (result.getResponseCode() == 0) {
            HashMap<com.android.billingclient.api.Purchase, Boolean> map = processPurchases(purchases);
            listener.onPurchasesUpdated(map);
        // 1 = user canceled
        } else if (result.getResponseCode() == 1) {
            RainApplication.analytics.logEvent("billing_v3", "purchases_updated_error: " + result.getResponseCode());
            activity.showMessageDialog(null, activity.getText(R.string.label_upgrade_canceled).toString());
        } else {
            RainApplication.analytics.logEvent("billing_v3", "purchases_updated_error: " + result.getResponseCode());
            activity.showMessageDialog(null, activity.getText(R.string.label_upgrade_not_available).toString());
        }

    }

    /**
     * Ends the connection only when the client is ready; otherwise the client is kept and nothing
     * changes.
     */
    public void disconnect() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            this.billingClient = null;
        }
    }

    public int getLastResponseCode() {
        return responseCode;
    }

    /**
     * skuDetails comes from a querySkuDetails response; the result of the flow arrives later in
     * onPurchasesUpdated.
     */
    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                BillingFlowParams purchaseParams = builder.build();
                if (billingClient != null) {
                    billingClient.launchBillingFlow(activity, purchaseParams);
                } else {
                    RainApplication.analytics.logEvent("billing_v3", "billing_client_null_launch_billing_flow");
                }
            }
        });
    }

    /**
     * Queries owned in-app purchases synchronously inside the connected task and passes the result
     * on together with the called flag.
     */
    public void queryPurchases(final boolean called) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (billingClient != null) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
                    handleQueryResult(result, called);
                } else {
                    RainApplication.analytics.logEvent("billing_v3", "billing_client_null_query_purchases");
                }
            }
        });
    }

    /**
     * The caller's callback receives the library's result and list unchanged; nothing is processed
     * or verified here.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList, final SkuDetailsResponseListener callback) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
                skuBuilder.setSkusList(skuList);
                skuBuilder.setType(skuType);
                if (billingClient != null) {
                    billingClient.querySkuDetailsAsync(skuBuilder.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList) {
                            callback.onSkuDetailsResponse(result, detailsList);
                        }
                    });
                } else {
                    RainApplication.analytics.logEvent("billing_v3", "billing_client_null_query_sku");
                }
            }
        });
    }

    /**
     * In both purchase maps, the value is true for a pending purchase and false for a verified,
     * purchased one.
     */
    public interface BillingListener {

        void onPurchasesLoaded(HashMap<Purchase, Boolean> purchases);

        void onPurchasesUpdated(HashMap<Purchase, Boolean> purchases);

        void onError(int billingResultCode);

        void onConnected();
    }
}
