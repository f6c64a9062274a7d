/*
 * Exercises the drawer, toolbar and back-button paths: store links for the other relaxing apps,
 * the premium dialog without a price and with billing errors, rating, sharing, other apps and
 * credits, the contact mail with its diagnostics, and the rating prompt on exit. Results are read
 * from the next started activity's intent, from toasts and from the views of the dialog shown
 * last. A test that changes the installer rebuilds the purchase manager so the new installer is
 * read.
 */
package it.mm.android.rainyday;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.mm.android.rainyday.h.PurchaseManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Market URI prefix; appending a short name such as rainyday gives that app's store page.
     */
    private static final String STORE = "market://details?id=it.mm.android.";

    /**
     * Takes the oldest activity start not yet read, so each call sees a different one.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Text of a view in the latest dialog, or an empty string when the view isn't visible, so a
     * hidden error message compares equal to "".
     */
    private static String text(int id) {
        TextView view = AppHost.latestDialog().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void relaxingAppsOpenTheirStorePages() {
        MainActivity activity = AppHost.start().get();
        AppHost.clickToolbar(activity, R.id.action_relaxing_apps);
        // In the order of the dialog's buttons, which share btnRelaxRain's parent.
        String[] apps = "relaxrain ambience relaxwater relaxbeach relaxnight relaxforest relaxcountryside relaxmountain relaxnoise"
                .split(" ");
        ViewGroup buttons = (ViewGroup) AppHost.latestDialog().findViewById(R.id.btnRelaxRain).getParent();
        for (int i = 0; i < apps.length; i++) {
            buttons.getChildAt(i).performClick();
            assertEquals(STORE + apps[i], started().getDataString());
        }
        Application app = RuntimeEnvironment.getApplication();
        // With another installer, the last button opens a web store page instead of a market link.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        // RainApplication.onCreate read the installer before the test set it.
        RainApplication.purchases = new PurchaseManager(app);
        buttons.getChildAt(8).performClick();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=it.mm.android.relaxnoise", started().getDataString());
        // Once started activities must resolve, a link no installed app can open gives a toast
        // instead.
        shadowOf(app).checkActivities(true);
        buttons.getChildAt(0).performClick();
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumDialogShowsNoPriceBillingErrorsAndNoUpgrade() {
        MainActivity activity = AppHost.start().get();
        AppHost.clickDrawer(activity, R.id.nav_premium);
        // Without product details the price shows a dash, and buying says the upgrade isn't
        // available.
        assertEquals("-", text(R.id.price));
        AppHost.clickDialogButton(BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.label_upgrade_not_available), text(android.R.id.message));
        // Error code 3 shows the billing-setup message, 4 shows no message and 2 a connection
        // message; each is read on reopening the dialog.
        int[] codes = {3, 4, 2};
        String[] messages = {activity.getString(R.string.label_error_billing_setup), "",
                "Connection error: the store could not be reached"};
        for (int i = 0; i < codes.length; i++) {
            MainActivity.premiumChecker.getBillingListener().onError(codes[i]);
            AppHost.clickDrawer(activity, R.id.nav_premium);
            assertEquals(messages[i], text(R.id.errorMessage));
        }
        // Billing errors leave the ads shown.
        assertTrue(AppHost.bannerShown(activity));
        // A successful connection clears the error message shown on the next opening.
        MainActivity.premiumChecker.getBillingListener().onConnected();
        AppHost.idle(1);
        AppHost.clickDrawer(activity, R.id.nav_premium);
        assertEquals("", text(R.id.errorMessage));
    }

    @Test
    public void drawerRatesSharesListsOtherAppsAndShowsCredits() {
        MainActivity activity = AppHost.start().get();
        AppHost.clickDrawer(activity, R.id.nav_rating);
        assertEquals(STORE + "rainyday", started().getDataString());
        AppHost.clickDrawer(activity, R.id.nav_sharing);
        // Sharing goes through a chooser, so the text sits on the wrapped EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Relax with the sound of rain: https://play.google.com/store/apps/details?id=it.mm.android.rainyday",
                share.getStringExtra(Intent.EXTRA_TEXT));
        AppHost.clickDrawer(activity, R.id.nav_other_apps);
        assertEquals("market://search?q=pub:exampledeveloper", started().getDataString());
        AppHost.clickDrawer(activity, R.id.nav_info);
        ArrayList<View> credits = new ArrayList<>();
        // Credits count as shown when exactly one view in the dialog holds the attributions text.
        AppHost.latestDialog().getWindow().getDecorView().findViewsWithText(credits,
                activity.getText(R.string.label_attributions), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, credits.size());
    }

    @Test
    public void contactMailsTheDiagnosticsOrSaysThereIsNoMailApp() {
        MainActivity activity = AppHost.start().get();
        AppHost.clickDrawer(activity, R.id.nav_contact);
        // With no activity to handle the chooser, the mail attempt ends in a toast.
        AppHost.clickDialogButton(BUTTON_POSITIVE);
        assertEquals("No mail app found", ShadowToast.getTextOfLatestToast());
        // Registering a chooser activity for ACTION_CHOOSER in the default category lets the mail
        // chooser start.
        ComponentName chooser = new ComponentName("android", "Chooser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        AppHost.clickDrawer(activity, R.id.nav_contact);
        AppHost.clickDialogButton(BUTTON_POSITIVE);
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with a keep-this header and the Android version, and ends with the app
        // version, the power-saving state and a blank line.
        assertTrue(body, body.startsWith("*** DO NOT REMOVE ***\nAndroid Version: ")
                && body.endsWith("\nApp Version: 1.0\nPower Saving: false\n\n"));
    }

    @Test
    public void backClosesTheDrawerThenAsksForARatingAndSavesTheVolumes() {
        // Negative, positive, neutral: the app finishes after each, and only the negative answer
        // leaves the rating prompt enabled.
        int[] buttons = {BUTTON_NEGATIVE, BUTTON_POSITIVE, BUTTON_NEUTRAL};
        for (int i = 0; i < buttons.length; i++) {
            // Enabled again before each start, since an earlier pass turns it off.
            RainApplication.preferences.setRatingDialogEnabled(true);
            // A session that never plays the rain keeps the saved rain volume.
            RainApplication.preferences.setRainVolume(30 + i);
            MainActivity activity = AppHost.start().get();
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // Opened without animation; the first back closes the drawer instead of leaving.
            drawer.openDrawer(Gravity.START, false);
            AppHost.idle(1);
            activity.onBackPressed();
            AppHost.idle(1);
            // Robolectric draws no frames: end the closing slide as a frame would.
            drawer.computeScroll();
            AppHost.idle(1);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            // With the drawer shut, back asks for a rating.
            activity.onBackPressed();
            AppHost.clickDialogButton(buttons[i]);
            assertTrue(activity.isFinishing());
            assertEquals(i == 0, RainApplication.preferences.isRatingDialogEnabled());
            // The rain volume saved before the start comes back unchanged after finishing.
            assertEquals(30 + i, RainApplication.preferences.getRainVolume());
        }
        MainActivity activity = AppHost.start().get();
        // The activity start still queued from the rating answers is the app's store page.
        assertEquals(STORE + "rainyday", started().getDataString());
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With the prompt turned off by the last pass, back finishes at once with no new dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
