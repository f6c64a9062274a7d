package it.mm.android.rainyday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import it.mm.android.rainyday.audio.SoundsService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Does the host's part of starting the app under Robolectric, as Android would: RainApplication
 * comes from the manifest, the manifest's ProcessLifecycleOwnerInitializer is set up, the real
 * SoundsService is bound to whoever binds it, and MainActivity is created, started and resumed.
 * The statics that Robolectric keeps from one test to the next are cleared first.
 */
final class AppHost {

    private AppHost() {
    }

    private static void bindSoundsService() {
        Application app = RuntimeEnvironment.getApplication();
        SoundsService service = Robolectric.setupService(SoundsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundsService.class), service.onBind(new Intent()));
    }

    /**
     * Android creates the manifest's ProcessLifecycleOwnerInitializer once per process, before the
     * app starts; Robolectric creates no provider.
     */
    private static void setUpProcessLifecycle() {
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        }
    }

    static ActivityController<MainActivity> start() {
        clearStatics(MainActivity.class, AppOpenManager.class);
        setUpProcessLifecycle();
        bindSoundsService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        return controller;
    }

    /** The page the pager shows: the one scrolled into view. */
    static View currentPage(MainActivity activity) {
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new IllegalStateException("no page in view");
    }

    static MenuItem toolbarItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps a toolbar item as the user does. */
    static void clickToolbar(MainActivity activity, int id) {
        activity.onOptionsItemSelected(toolbarItem(activity, id));
        idle(1);
    }

    /** Chooses a drawer item as the user does. */
    static void clickDrawer(MainActivity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(id));
        idle(1);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE and so on) of the dialog shown last. */
    static void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        idle(1);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1);
    }

    /** The "n/22" that the pager shows. */
    static String number(MainActivity activity) {
        return ((TextView) currentPage(activity).findViewById(R.id.tvNumberSound)).getText().toString();
    }

    /** The message of the dialog shown last. */
    static String message() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The sound's ExoPlayer: ExoSoundPlayer keeps it private. */
    static Player exoPlayer(int sound) {
        return ReflectionHelpers.getField(MainActivity.soundsService.getPlayers().get(sound), "player");
    }

    /** Whether the sound's ExoPlayer was told to play. */
    static boolean playing(int sound) {
        return exoPlayer(sound).getPlayWhenReady();
    }

    /** A finger takes the bar's thumb and lets it go at the value. */
    static void drag(SeekBar bar, int value) {
        touch(bar, MotionEvent.ACTION_DOWN, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, value);
    }

    private static void touch(SeekBar bar, int action, int value) {
        float x = bar.getPaddingLeft() + value * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    /** The title of the notification's first (pause/play) button. */
    static String notificationAction() {
        return shadowOf(MainActivity.soundsService).getLastForegroundNotification().actions[0].title.toString();
    }

    /** Whether the banner container shows one placeholder banner. */
    static boolean bannerShown(MainActivity activity) {
        ArrayList<View> strips = new ArrayList<>();
        View container = activity.findViewById(R.id.adContainerView);
        container.findViewsWithText(strips, "Ad", View.FIND_VIEWS_WITH_TEXT);
        return container.getVisibility() == View.VISIBLE && strips.size() == 1;
    }

    /** Closes the placeholder full-screen ad on screen, if any, and says whether there was one. */
    static boolean closeAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad == null || ad.getClass() != Dialog.class || !ad.isShowing()) {
            return false;
        }
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        idle(1);
        return true;
    }

    /** How many analytics events (the stand-in logs them) contain the text. */
    static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static void clearStatics(Class<?>... classes) {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    try {
                        field.set(null, field.getType() == boolean.class ? false : field.getType().isPrimitive() ? (Object) 0 : null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
