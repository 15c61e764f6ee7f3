/*
 * Robolectric tests of the main screen. Before each test the app host is started and the main
 * activity launched. The tests then check the startup work through the activity's views, stop a
 * radar drawing loop by its running flag, and toggle the menu from the action bar.
 */
package com.melvinia.onlineshield.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melvinia.onlineshield.AppHost;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.ui.view.AnimationLoop;
import com.melvinia.onlineshield.ui.view.RadarAnimatedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // get() yields the launched activity, and every test in the class works on this one
        // instance.
        activity = AppHost.launchMain().get();
    }

    @Test
    public void startRegistersTheClientLoadsTheCountriesAndShowsTheIp() {
        // The subtext view is looked up before the wait because the polled lambda reads it on
        // every check. The wait ends only when two things have happened: the subtext shows the
        // loopback address, and the country values include an entry that only the server's list
        // has.
        final TextView subtext = (TextView) activity.findViewById(R.id.protect_subtext);
        // Switzerland is on the server's list only, not in the bundled one.
        AppHost.await(() -> subtext.getText().toString().contains("127.0.0.1")
                && ServerCountry.getCountryValues().toString().contains("CH - Switzerland"));

        // Startup must have stored a non-empty client UUID in the preferences, and the menu's
        // client-id text must be exactly that UUID formatted into the menu_client_id string.
        String uuid = new AppPreferences(activity).getClientUuid();
        assertTrue(uuid != null && !uuid.isEmpty());
        assertEquals(View.VISIBLE, subtext.getVisibility());
        assertEquals(activity.getString(R.string.menu_client_id, uuid),
                ((TextView) activity.findViewById(R.id.menu_client_id)).getText().toString());
    }

    @Test
    public void radarLoopEndsWhenItsOwnerStopsIt() throws Exception {
        RadarAnimatedView radar = (RadarAnimatedView) activity.findViewById(R.id.radar);
        // The test builds a second loop of its own over the radar's surface holder, apart from any
        // loop the view itself runs.
        AnimationLoop loop = new AnimationLoop(radar.getHolder(), radar);
        loop.setRunning(true);
        loop.start();
        // Clearing the flag right after start must be enough for the thread to leave its loop.
        // join waits at most 5 seconds, so a loop that ignores the flag fails the isAlive check
        // instead of hanging the test.
        loop.setRunning(false);
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void menuOpensAndCloses() {
        // The menu icon sits in the action bar's custom view, not in the activity's layout.
        View menuIcon = activity.getActionBar().getCustomView().findViewById(R.id.menu_view);
        View menu = activity.findViewById(R.id.menuFragmentFrame);
        View main = activity.findViewById(R.id.mainFrame);

        // The first click shows the menu frame and hides the main frame. Because nothing has
        // connected, the menu reports the VPN state as idle.
        menuIcon.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(activity.getString(R.string.menu_vpn_state, "idle"),
                ((TextView) activity.findViewById(R.id.menu_vpn_state)).getText().toString());

        // A second click restores both frames, so the icon toggles between the two.
        menuIcon.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }
}
