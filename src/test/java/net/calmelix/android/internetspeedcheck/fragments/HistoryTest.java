/*
 * Seeds rows at chosen day offsets through Support.save, then opens the History tab. It checks
 * newest-first order, the Awesome status tint, the relative time text, and the today, week, month
 * and all filters with their toasts and counts. It also checks calculateTimeDiffernce by unit, and
 * a row's detail view with its share text and closing through the toolbar.
 */
package net.calmelix.android.internetspeedcheck.fragments;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.Support;
import net.calmelix.android.internetspeedcheck.activity.MainActivity;
import net.calmelix.android.internetspeedcheck.util.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private MainActivity activity;
    private History history;

    /**
     * Selecting the History tab triggers the page's resume, then settle lets the list bind.
     */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        history = Support.page(activity, History.class);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        Support.settle();
    }

    private String text(int id) {
        return ((TextView) history.getView().findViewById(id)).getText().toString();
    }

    private View row(int position) {
        // Returns null for unbound rows, so only rows laid out after open() are reachable.
        return ((RecyclerView) history.getView().findViewById(R.id.recylceview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Each filter button shows a toast and updates the result count, both checked after settle.
     */
    private void filter(int button, String toast, int rows) {
        history.getView().findViewById(button).performClick();
        Support.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(rows + " results", text(R.id.num));
    }

    @Test
    public void listShowsSavedRowsNewestFirstAndFiltersThem() {
        Support.save("Cafe", "1.5", "Usual", 60);
        Support.save("Office", "2.5", "Fair", 20);
        Support.save("Hotel", "5", "Good", 3);
        Support.save("Home", "12", "Awesome", 0);
        open();

        assertEquals("4 results", text(R.id.num));
        assertEquals("Home", rowText(0, R.id.network));
        assertEquals("Awesome", rowText(0, R.id.status));
        // The Awesome status is shown through a background tint equal to the awsome color
        // resource.
        assertEquals(ContextCompat.getColor(activity, R.color.awsome), row(0).findViewById(R.id.status).getBackgroundTintList().getDefaultColor());
        assertEquals("Hotel", rowText(1, R.id.network));
        // Hotel was saved three days ago, so it reads "3 days ago".
        assertEquals("3 days ago", rowText(1, R.id.time));

        filter(R.id.today, "All History found today", 1);
        assertEquals("Home", rowText(0, R.id.network));
        filter(R.id.week, "All History found for last week", 2);
        // Office, at 20 days, joins the month window; Cafe, at 60 days, is left out.
        filter(R.id.month, "All History found for last 1 month", 3);
        assertEquals("Office", rowText(2, R.id.network));
        history.getView().findViewById(R.id.all).performClick();
        // All restores every row at once, with no settle needed.
        assertEquals("4 results", text(R.id.num));
    }

    @Test
    public void windowsCountWholeDaysAndAnEmptyWindowKeepsTheList() {
        Support.save("A", "5", "Good", 31);
        Support.save("B", "5", "Good", 30);
        Support.save("C", "5", "Good", 8);
        Support.save("D", "5", "Good", 7);
        open();

        // No row is from today, so the toast says none were found and the count stays at 4: an
        // empty window keeps the previous list.
        filter(R.id.today, "No History found today", 4);
        // D at 7 days is inside the week window and C at 8 days is outside, so the window counts
        // whole days and includes day 7.
        filter(R.id.week, "All History found for last week", 1);
        // B at 30 days is inside and A at 31 days is outside, so the month window includes day 30.
        filter(R.id.month, "All History found for last 1 month", 3);

        Date now = new Date();
        Date before = new Date(now.getTime() - 36 * 3600000L);
        // A 36-hour gap gives 1 for days, the remaining 12 for hour and 0 for minutes: each unit
        // is what is left after the larger units.
        assertEquals(1, history.calculateTimeDiffernce(before, now, "days"));
        assertEquals(12, history.calculateTimeDiffernce(before, now, "hour"));
        assertEquals(0, history.calculateTimeDiffernce(before, now, "minutes"));
        // With the dates passed in reverse order and a 10-hour gap, days is 0.
        assertEquals(0, history.calculateTimeDiffernce(now, new Date(now.getTime() - 10 * 3600000L), "days"));
    }

    @Test
    public void rowOpensItsDetailWhichSharesAndCloses() {
        Support.save("Home", "5", "Good", 0);
        open();
        row(0).performClick();
        Support.settle();

        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.historydetail).getVisibility());
        assertEquals(View.GONE, history.getView().findViewById(R.id.historylayout).getVisibility());
        // The only row in a fresh database has id 1. Its stored date text is compared verbatim.
        String date = new DatabaseHandler(activity).getHistory(1).getDate();
        assertEquals("Home", text(R.id.wifiname));
        // The provider line shows the packetloss field, "Wi-Fi".
        assertEquals("Wi-Fi", text(R.id.wifiprovider));
        assertEquals(date, text(R.id.date));
        assertEquals("20.5", text(R.id.pingResult));
        assertEquals("Awesome", text(R.id.pingStatus));
        assertEquals("4.2", text(R.id.jitterResult));
        assertEquals("5", text(R.id.downloadResult));
        assertEquals("Good", text(R.id.downloadStatus));
        assertEquals("3.1", text(R.id.uploadResult));
        // The fixed values are rated by the same bands as a live run: ping 20.5 is Awesome,
        // download 5 is Good and upload 3.1 is Fair.
        assertEquals("Fair", text(R.id.uploadStatus));

        history.getView().findViewById(R.id.share_result).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser whose wrapped intent carries the text in EXTRA_TEXT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("\nPing 20.5ms\nJitter 4.2ms\nDownload 5Mbps\nUpload 3.1Mbps\n Tested on " + date + "\n"));

        // The toolbar's action_settings item closes the detail and restores the list.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0));
        Support.settle();
        assertEquals(View.GONE, history.getView().findViewById(R.id.historydetail).getVisibility());
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.historylayout).getVisibility());
    }
}
