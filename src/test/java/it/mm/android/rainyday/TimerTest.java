/*
 * Checks the sleep timer of MainActivity. A duration counts down, starts the fade-out near its end
 * and closes the app. A stop time already past today counts to tomorrow, and the toolbar cancels a
 * running timer. The helpers open the dialog from the toolbar, set the picker and confirm, and
 * read the countdown label, reporting "hidden" when it is not shown.
 */
package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private static TimePicker openTimer(MainActivity activity) {
        AppHost.clickToolbar(activity, R.id.action_timer);
        return AppHost.latestDialog().findViewById(R.id.timerPicker);
    }

    private static void confirm(TimePicker picker, int hours, int minutes) {
        picker.setCurrentHour(hours);
        picker.setCurrentMinute(minutes);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static String countdown(MainActivity activity) {
        TextView timer = activity.findViewById(R.id.tvTimer);
        return timer.getVisibility() == View.VISIBLE ? timer.getText().toString() : "hidden";
    }

    @Test
    public void durationCountsDownFadesOutAndClosesTheApp() {
        MainActivity activity = AppHost.start().get();
        confirm(openTimer(activity), 1, 1);
        // One hour and one minute is 3660 s, and the label already shows one second less,
        // 01:00:59.
        assertEquals("01:00:59", countdown(activity));
        AppHost.idle(3638);
        // 3659 − 3638 leaves 21 on the label: with 21 left no fade timer runs, two more idles
        // start one, and twenty more finish the activity.
        assertEquals("00:00:21", countdown(activity));
        assertFalse(MainActivity.soundsService.isTimerRunning());
        AppHost.idle(2);
        assertTrue(MainActivity.soundsService.isTimerRunning());
        assertFalse(activity.isFinishing());
        AppHost.idle(20);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopTimeRollsOverToTomorrowAndTheToolbarCancels() {
        MainActivity activity = AppHost.start().get();
        Calendar now = Calendar.getInstance();
        // A minute ago on the clock, but never 0:00, which means no timer.
        int minuteOfDay = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 1439) % 1440;
        // At 0:00 the sum gives 1439 (23:59); at 0:01 it gives 0, swapped for 1438 (23:58), which
        // still lies 23:57 ahead, so the countdown starts with 23:5 either way.
        minuteOfDay = minuteOfDay == 0 ? 1438 : minuteOfDay;
        TimePicker picker = openTimer(activity);
        // Switches the dialog to a stop time before the picker is set.
        AppHost.latestDialog().findViewById(R.id.tvStopTime).performClick();
        confirm(picker, minuteOfDay / 60, minuteOfDay % 60);
        assertTrue(countdown(activity).startsWith("23:5"));

        // With a timer running, the toolbar item cancels it: the label hides and, two idles later,
        // still holds its old text, so the countdown no longer ticks.
        AppHost.clickToolbar(activity, R.id.action_timer);
        TextView timer = activity.findViewById(R.id.tvTimer);
        String left = timer.getText().toString();
        AppHost.idle(2);
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(left, timer.getText().toString());

        picker = openTimer(activity);
        // Reopened, the dialog shows the stop-time label in white and the picker still holds the
        // chosen time.
        assertEquals(Color.WHITE, ((TextView) AppHost.latestDialog().findViewById(R.id.tvStopTime)).getCurrentTextColor());
        assertEquals(minuteOfDay / 60, (int) picker.getCurrentHour());
        assertEquals(minuteOfDay % 60, (int) picker.getCurrentMinute());
        // 0:00 sets no timer, so the countdown stays hidden.
        confirm(picker, 0, 0);
        assertEquals("hidden", countdown(activity));
    }
}
