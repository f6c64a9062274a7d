/*
 * Covers favourites end to end: the heart on each page, the favourites list from the drawer and
 * from a button, erasing them, and the access rules. A reward time within the last 24 hours, or an
 * install from a particular installer, opens the feature; otherwise an offer of a rewarded video
 * appears. Tests write and read the favourites database directly through FavoritesStore to check
 * what the screens did.
 */
package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.mm.android.rainyday.g.FavoritesDbHelper;
import it.mm.android.rainyday.g.FavoritesStore;
import it.mm.android.rainyday.h.PurchaseManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * The offer shown wherever favourites are used without access.
     */
    private static final String OFFER = "The favourites feature is for premium users. Watch a short video to unlock it for 24 hours?";

    /**
     * A newly opened store over the same database the app uses.
     */
    private static FavoritesStore store() {
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        store.open();
        return store;
    }

    private static void clickHeart(MainActivity activity) {
        AppHost.currentPage(activity).findViewById(R.id.ivFavoriteSound).performClick();
    }

    private static ListView list() {
        return AppHost.latestDialog().findViewById(R.id.list_sounds);
    }

    /**
     * Taps a list row, then idles so the pager turns to the chosen sound.
     */
    private static void pick(int position) {
        list().performItemClick(null, position, position);
        AppHost.idle(1);
    }

    private static boolean emptyMessageShown() {
        return AppHost.latestDialog().findViewById(R.id.list_message).getVisibility() == View.VISIBLE;
    }

    @Test
    public void heartAddsAndRemovesAFavourite() {
        // A reward time of now grants access for the whole test.
        RainApplication.preferences.setFavoritesRewardTime(System.currentTimeMillis());
        MainActivity activity = AppHost.start().get();
        clickHeart(activity);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // The page shown at start is sound 0.
        assertEquals(Collections.singletonList(0), store().getFavoriteIds());
        clickHeart(activity);
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(store().getFavoriteIds().isEmpty());
    }

    @Test
    public void withoutAccessTheHeartAndTheListsOfferTheReward() {
        // Without a reward or premium, the heart, the list button and the erase item all show the
        // offer, and nothing is saved.
        MainActivity activity = AppHost.start().get();
        clickHeart(activity);
        assertEquals(OFFER, AppHost.message());
        assertTrue(store().getFavoriteIds().isEmpty());
        activity.findViewById(R.id.btnListFavoriteSounds).performClick();
        assertEquals(OFFER, AppHost.message());
        AppHost.clickDrawer(activity, R.id.nav_delete_favorites);
        assertEquals(OFFER, AppHost.message());
    }

    @Test
    public void anAmazonInstallOpensFavourites() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        // The Application is created before a test can set the installer, so its PurchaseManager
        // (built in RainApplication.onCreate) is rebuilt here to read it.
        RainApplication.purchases = new PurchaseManager(app);
        // Started after the rebuild, so the app sees that installer.
        MainActivity activity = AppHost.start().get();
        clickHeart(activity);
        assertEquals(Collections.singletonList(0), store().getFavoriteIds());
        AppHost.clickDrawer(activity, R.id.nav_favorite_rain_sounds);
        // Sound 0's title comes first.
        assertEquals("Morning Rain", list().getItemAtPosition(0));
    }

    @Test
    public void favouritesListsSavedSoundsAndJumpsToTheChosenOne() {
        RainApplication.preferences.setFavoritesRewardTime(System.currentTimeMillis());
        MainActivity activity = AppHost.start().get();
        AppHost.clickDrawer(activity, R.id.nav_favorite_rain_sounds);
        assertTrue(emptyMessageShown());
        activity.findViewById(R.id.btnListFavoriteSounds).performClick();
        assertTrue(emptyMessageShown());

        // Added as 5 then 2, they list as sound 2 then sound 5; picking a row turns the pager to
        // that sound, numbered from 1 as n/22.
        FavoritesStore store = store();
        store.addFavorite(5);
        store.addFavorite(2);
        AppHost.clickDrawer(activity, R.id.nav_favorite_rain_sounds);
        assertEquals("Under the Trees", list().getItemAtPosition(0));
        pick(1);
        assertEquals("6/22", AppHost.number(activity));
        activity.findViewById(R.id.btnListFavoriteSounds).performClick();
        assertEquals("Street", list().getItemAtPosition(1));
        pick(0);
        assertEquals("3/22", AppHost.number(activity));
    }

    @Test
    public void eraseFavouritesDeletesThemOrSaysThereAreNone() {
        RainApplication.preferences.setFavoritesRewardTime(System.currentTimeMillis());
        // Seeded before start; confirming the erase removes both, and a second erase finds none.
        FavoritesStore store = store();
        store.addFavorite(3);
        store.addFavorite(7);
        MainActivity activity = AppHost.start().get();
        AppHost.clickDrawer(activity, R.id.nav_delete_favorites);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Favourites deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getFavoriteIds().isEmpty());
        AppHost.clickDrawer(activity, R.id.nav_delete_favorites);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("There are no favourites to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRewardedVideoOpensFavouritesForADay() {
        MainActivity activity = AppHost.start().get();
        AppHost.clickDrawer(activity, R.id.nav_favorite_rain_sounds);
        assertEquals(OFFER, AppHost.message());
        // Accepting plays the rewarded ad; closing it starts the day of access and shows the
        // unlocked message.
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.closeAd());
        assertTrue(RainApplication.preferences.isFavoritesRewardActive());
        assertEquals("Unlocked for 24 hours. Enjoy!", AppHost.message());
        AppHost.clickDrawer(activity, R.id.nav_favorite_rain_sounds);
        // The list now opens, and it is empty.
        assertTrue(emptyMessageShown());
    }

    @Test
    public void theRewardLastsExactlyADay() {
        // A reward exactly 86,400,000 ms (24 hours) old is still active; one millisecond older is
        // not.
        AppSettings settings = RainApplication.preferences;
        long now;
        boolean lastMillisecond;
        do {
            // Repeated until the check ran within the millisecond it was set for.
            now = System.currentTimeMillis();
            settings.setFavoritesRewardTime(now - 86400000L);
            lastMillisecond = settings.isFavoritesRewardActive();
        } while (System.currentTimeMillis() != now);
        assertTrue(lastMillisecond);
        settings.setFavoritesRewardTime(now - 86400001L);
        assertFalse(settings.isFavoritesRewardActive());
    }

    @Test
    public void storeStopsAtAnUnknownSoundAndDeleteAllRestartsRowIds() {
        FavoritesStore store = store();
        store.addFavorite(1);
        // Sound 40 has no title, so only sound 1's title is returned.
        store.addFavorite(40);
        assertEquals(Collections.singletonList("Umbrella"), store.getFavoriteTitles());
        // deleteAll returns the number of rows removed, here 2.
        assertEquals(2, store.deleteAll());
        store.addFavorite(4);
        // The first row added after deleteAll gets _id 1, so row ids start over.
        Cursor cursor = new FavoritesDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT _id FROM favorite_sounds", null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
    }
}
