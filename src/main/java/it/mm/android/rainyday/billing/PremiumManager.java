/*
 * Turns billing callbacks into the app's premium or base state, looking only at the product id
 * it.mm.android.rainyday.premium. BillingManager is meant to receive the BillingCallback that
 * getBillingListener hands out. Each decision ends in upgradeToPremium or downgradeToBase, which
 * update the in-memory flag, the activity's ads and menu item, and the stored preference together.
 */
package it.mm.android.rainyday.billing;

import com.android.billingclient.api.Purchase;

import it.mm.android.rainyday.MainActivity;
import it.mm.android.rainyday.R;
import it.mm.android.rainyday.RainApplication;

import java.util.HashMap;

public class PremiumManager {

    private final BillingCallback billingListener = new BillingCallback();
    private final MainActivity activity;
    /**
     * Mirrors the last decision; false until a callback decides.
     */
    private boolean premium;

    public PremiumManager(MainActivity activity) {
        this.activity = activity;
    }

    private void downgradeToBase() {
        RainApplication.analytics.logEvent("user_status", "base_user");
        this.premium = false;
        activity.showPremiumMenuItem();
        activity.initConsent();
        RainApplication.preferences.setPremium(false);
    }

    private void upgradeToPremium() {
        RainApplication.analytics.logEvent("user_status", "premium_user");
        this.premium = true;
        activity.releaseBannerAd();
        activity.hidePremiumMenuItem();
        RainApplication.preferences.setPremium(true);
    }

    public BillingCallback getBillingListener() {
        return billingListener;
    }

    public boolean isPremium() {
        return premium;
    }

    public class BillingCallback implements BillingManager.BillingListener {

        /**
         * Private, so only the enclosing manager creates its single instance.
         */
        private BillingCallback() {
        }

        @Override
        public void onPurchasesLoaded(HashMap<com.android.billingclient.api.Purchase, Boolean> purchases) {
            // Stays true unless a purchased, non-pending premium item is found. Example: a map
            // holding only the premium item flagged pending logs the pending event and still
            // downgrades; an empty map also downgrades.
            boolean downgrade = true;
            if (!purchases.isEmpty()) {
                for (Purchase p : purchases.keySet()) {
                    if ("it.mm.android.rainyday.premium".equals(p.getSku())) {
                        Boolean pending = purchases.get(p);
                        if (pending != null && pending) {
                            RainApplication.analytics.logEvent("RainyDay", "premium_upgrade_still_pending");
                        } else {
                            downgrade = false;
                        }
                    }
                }
            }

            if (!downgrade) {
                // A stored base state alongside a confirmed purchase means the purchase was
                // completed outside this flow, so the user is told before the upgrade.
                if (!RainApplication.preferences.isPremium()) {
                    RainApplication.analytics.logEvent("billing_v3", "premium_upgrade_success_out_app");
                    activity.showMessageDialog(null, activity.getText(R.string.label_premium_ok).toString());
                }
                upgradeToPremium();
            } else {
                downgradeToBase();
            }
        }

        @Override
        public void onPurchasesUpdated(HashMap<Purchase, Boolean> purchases) {
            // Only the premium item counts, and nothing here downgrades; other items or an empty
            // map leave the state unchanged.
            for (Purchase p : purchases.keySet()) {
                if ("it.mm.android.rainyday.premium".equals(p.getSku())) {
                    Boolean pending = purchases.get(p);
                    if (pending != null && pending) {
                        RainApplication.analytics.logEvent("billing_v3", "premium_upgrade_pending");
                        activity.showMessageDialog(null, activity.getText(R.string.label_upgrade_pending).toString());
                    } else {
                        RainApplication.analytics.logEvent("billing_v3", "premium_upgrade_success");
                        activity.showMessageDialog(null, activity.getText(R.string.label_premium_ok).toString());
                        upgradeToPremium();
                    }
                }
            }
        }

        @Override
        public void onError(int billingResultCode) {
            // Errors keep whatever state the preferences hold, so a premium user is not downgraded
            // when billing is unreachable; only base users get the error message.
            if (!RainApplication.preferences.isPremium()) {
                RainApplication.analytics.logEvent("user_status", "base_user_after_billing_error");
                PremiumManager.this.downgradeToBase();
                activity.setBillingErrorMessage(billingResultCode);
            } else {
                RainApplication.analytics.logEvent("user_status", "premium_user_after_billing_error");
                upgradeToPremium();
            }
        }

        @Override
        public void onConnected() {
            // Delegates to the activity once the billing connection is ready.
            activity.refreshPremiumStatus();
        }
    }

}
