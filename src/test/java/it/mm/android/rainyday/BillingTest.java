/*
 * Feeds purchase updates and loaded purchases into the app's billing code. It checks that only a
 * signed, completed premium purchase makes the user premium, with the stored flag, the drawer item
 * and the banner in step. Each test starts the app, takes the private billing manager by
 * reflection and gives it the public half of a fresh RSA key, so purchases signed here can verify.
 * Results are read from dialog messages, the count of shown dialogs and analytics log lines.
 */
package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import it.mm.android.rainyday.billing.BillingManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final String PREMIUM = "it.mm.android.rainyday.premium";
    private KeyPair keys;
    private MainActivity activity;
    private BillingManager billing;

    /** Starts the app, its billing manager checking signatures with the test's key. */
    private ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        activity = controller.get();
        // A new key pair for each start; its public half, Base64 of its X.509 encoding, becomes
        // the key the manager checks signatures with.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // No user path reaches the billing client's listener or the key: both are private.
        billing = ReflectionHelpers.getField(activity, "billingManager");
        ReflectionHelpers.setField(billing, "publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return controller;
    }

    private Purchase purchase(String sku, String json, boolean signed) throws Exception {
        // The JSON always starts with productId, and the extra fields follow after a leading
        // comma. For example, ",\"purchaseState\":4" gives
        // {"productId":"it.mm.android.rainyday.premium","purchaseState":4}.
        json = "{\"productId\":\"" + sku + "\"" + json + "}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        // An unsigned purchase signs the JSON plus a trailing space, so the signature is well
        // formed but doesn't match the JSON that is sent.
        signature.update((signed ? json : json + " ").getBytes());
        return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
    }

    private void update(int code, Purchase... purchases) {
        // Code 0 is a success response; the second of idling lets the resulting dialogs appear.
        billing.onPurchasesUpdated(BillingResults.of(code), Arrays.asList(purchases));
        AppHost.idle(1);
    }

    private static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Whether the user is premium, once the stored flag, drawer and banner agree. */
    private boolean premium() {
        // The checker's answer is accepted only when the preference, the hidden Premium drawer
        // item and the hidden banner all agree with it.
        boolean premium = MainActivity.premiumChecker.isPremium();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals(premium, RainApplication.preferences.isPremium());
        assertEquals(premium, !drawer.getMenu().findItem(R.id.nav_premium).isVisible());
        assertEquals(premium, !activity.findViewById(R.id.adContainerView).isShown());
        return premium;
    }

    @Test
    public void onlyAVerifiedCompletePurchaseMakesTheUserPremium() throws Exception {
        start();
        // A purchase with purchaseState 4 brings the pending message and no premium.
        update(0, purchase(PREMIUM, ",\"purchaseState\":4", true));
        assertEquals(activity.getString(R.string.label_upgrade_pending), AppHost.message());
        assertFalse(premium());
        int dialogs = dialogs();
        // A bad signature is dropped with no new dialog.
        update(0, purchase(PREMIUM, "", false));
        assertEquals(dialogs, dialogs());
        assertFalse(premium());
        update(0, purchase(PREMIUM, "", true));
        assertEquals(activity.getString(R.string.label_premium_ok), AppHost.message());
        assertTrue(premium());
        // A later billing error with code 6 doesn't take premium away.
        MainActivity.premiumChecker.getBillingListener().onError(6);
        assertTrue(premium());
    }

    @Test
    public void unverifiedPurchasesAreDroppedAndOneAcknowledgementRunsAtATime() throws Exception {
        start();
        String json = purchase(PREMIUM, "", true).getOriginalJson();
        // An empty signature and one that isn't Base64 are both dropped without an exception.
        update(0, new Purchase(json, ""), new Purchase(json, "!!"));
        assertFalse(premium());
        // An already acknowledged purchase logs no acknowledgement event.
        update(0, purchase(PREMIUM, ",\"acknowledged\":true", true));
        assertEquals(0, AppHost.logged("premium_upgrade_ack"));
        // With another product in the same update, the premium purchase is acknowledged once.
        update(0, purchase("other", "", true), purchase(PREMIUM, "", true));
        assertEquals(1, AppHost.logged("premium_upgrade_ack_ok"));
        update(0, purchase(PREMIUM, "", true));
        assertEquals(2, AppHost.logged("premium_upgrade_ack_ok"));
        // With a key that can't check the signature, the same purchase brings no further
        // acknowledgement.
        ReflectionHelpers.setField(billing, "publicKey", "AAAA");
        update(0, purchase(PREMIUM, "", true));
        assertEquals(2, AppHost.logged("premium_upgrade_ack_ok"));
    }

    @Test
    public void storedPremiumFollowsThePurchasesFound() throws Exception {
        ActivityController<MainActivity> controller = start();
        // A value of true marks the purchase as pending; the same key is reused, so each load
        // replaces the entry.
        HashMap<Purchase, Boolean> purchases = new HashMap<>();
        Purchase purchase = purchase(PREMIUM, "", true);
        int dialogs = dialogs();
        for (int load = 0; load < 3; load++) {
            // The first load finds the purchase still pending.
            purchases.put(purchase, load == 0);
            MainActivity.premiumChecker.getBillingListener().onPurchasesLoaded(purchases);
            AppHost.idle(1);
            assertEquals(load > 0, premium());
            // Exactly one dialog appears, on the first load that isn't pending; the third load,
            // already premium, adds none.
            assertEquals(dialogs + (load > 0 ? 1 : 0), dialogs());
        }
        assertEquals(activity.getString(R.string.label_premium_ok), AppHost.message());
        // The stand-in finds no purchase, unlike the stored flag.
        controller.pause().resume();
        // Resuming loads the purchases again; with none found, the stored flag, the drawer item
        // and the banner all go back to non-premium.
        AppHost.idle(1);
        assertFalse(premium());
    }
}
