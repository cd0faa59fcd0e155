/*
 * Runs MainActivity end to end. It checks the three tab titles, then a real run against the local
 * server over a faked Wi-Fi network named Home. It then checks that History and Compare each show
 * the saved row only once their own tab is selected, and that the toolbar's settings item starts
 * SettingsActivity.
 */
package net.calmelix.android.internetspeedcheck.activity;

import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import info.testdebit.SpeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.Support;
import net.calmelix.android.internetspeedcheck.fragments.Compare;
import net.calmelix.android.internetspeedcheck.fragments.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pagesShowARunSavedSinceAndTheMenuOpensSettings() throws Exception {
        SpeedTestServer server = Support.startServer();
        Support.connect(ConnectivityManager.TYPE_WIFI, "Home");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Speed Test", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        assertEquals("Compare", tabs.getTabAt(2).getText().toString());
        // Both pages already have views right after setup, because the offscreen limit keeps all
        // three pages created.
        TextView historyCount = Support.page(activity, History.class).getView().findViewById(R.id.num);
        TextView compareCount = Support.page(activity, Compare.class).getView().findViewById(R.id.num);
        assertEquals("0 results", historyCount.getText().toString());

        activity.findViewById(R.id.startbutton).performClick();
        TextView status = activity.findViewById(R.id.statustext);
        // The status text returning to "Start new test" marks the end of the run.
        Support.waitFor(() -> status.getText().toString().equals("Start new test"));
        // Nothing after this line needs the server; the checks read the saved row.
        server.stop();
        tabs.getTabAt(1).select();
        assertEquals("1 results", historyCount.getText().toString());
        // Compare still shows 0 while History shows 1, so a page's count refreshes only when that
        // page is shown.
        assertEquals("0 results", compareCount.getText().toString());
        tabs.getTabAt(2).select();
        assertEquals("1 results", compareCount.getText().toString());

        // performIdentifierAction goes through the toolbar menu to onOptionsItemSelected and
        // returns its true.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.open_settings, 0));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
