package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsTheFirstSound() {
        MainActivity activity = AppHost.start().get();
        TextView number = AppHost.currentPage(activity).findViewById(R.id.tvNumberSound);
        assertEquals("1/22", number.getText().toString());
        assertNotNull(AppHost.toolbarItem(activity, R.id.action_timer));
        AppHost.clickDrawer(activity, R.id.nav_settings);
        assertNotNull(AppHost.latestDialog().findViewById(R.id.switch_night_mode));
    }
}
