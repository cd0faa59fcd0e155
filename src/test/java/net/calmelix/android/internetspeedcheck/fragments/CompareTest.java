/*
 * Seeds three rows: Cafe two days ago, Office one day ago and Home today, each with download 5
 * Good or 2.5 Fair, then opens the Compare tab. The test checks that comparing needs two picks,
 * that a row's label toggles between "Selected" and "Add to compare", and that a third pick is
 * refused while two are held. It also checks that picks survive closing the comparison, and that
 * the first picked row is shown as network1. The toolbar's action_settings item closes the
 * comparison back to the list.
 */
package net.calmelix.android.internetspeedcheck.fragments;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.Support;
import net.calmelix.android.internetspeedcheck.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompareTest {
    private MainActivity activity;
    private Compare compare;

    private String text(int id) {
        return ((TextView) compare.getView().findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not bound; all three rows
     * are bound after settle.
     */
    private TextView select(int position) {
        RecyclerView list = compare.getView().findViewById(R.id.recylceview);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.select);
    }

    private void tap(int position) {
        select(position).performClick();
    }

    private void compareAndClose() {
        compare.getView().findViewById(R.id.compare).performClick();
        // Lets the switch between list and comparison finish before visibilities are read.
        Support.settle();
        assertEquals(View.VISIBLE, compare.getView().findViewById(R.id.compareview).getVisibility());
        assertEquals(View.GONE, compare.getView().findViewById(R.id.mainview).getVisibility());
    }

    private void close() {
        // On this screen the toolbar's action_settings item closes the comparison.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0));
        Support.settle();
        assertEquals(View.GONE, compare.getView().findViewById(R.id.compareview).getVisibility());
        assertEquals(View.VISIBLE, compare.getView().findViewById(R.id.mainview).getVisibility());
    }

    @Test
    public void twoPickedRowsAreComparedSideBySide() {
        Support.save("Cafe", "5", "Good", 2);
        Support.save("Office", "2.5", "Fair", 1);
        Support.save("Home", "5", "Good", 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        compare = Support.page(activity, Compare.class);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        Support.settle();
        // The list is newest first, so position 0 is Home, 1 is Office and 2 is Cafe.
        assertEquals("3 results", text(R.id.num));

        compare.getView().findViewById(R.id.compare).performClick();
        assertEquals("Select two entries at least", ShadowToast.getTextOfLatestToast());
        tap(0);
        compare.getView().findViewById(R.id.compare).performClick();
        // With only Home picked, the comparison stays hidden.
        assertEquals(View.GONE, compare.getView().findViewById(R.id.compareview).getVisibility());

        tap(1);
        tap(2);
        assertEquals("Selected", select(1).getText().toString());
        // Home and Office are already picked, so tapping Cafe leaves it unselected.
        assertEquals("Add to compare", select(2).getText().toString());
        tap(1);
        assertEquals("Add to compare", select(1).getText().toString());
        tap(2);
        compareAndClose();
        assertEquals("Home", text(R.id.network1));
        assertEquals("Cafe", text(R.id.network2));
        // Home and Cafe both have download 5 (Good) and the same fixed ping, so neither wins. A
        // ping of 20.5 rates Awesome.
        assertEquals("Both networks have equal properties", text(R.id.testresult));
        assertEquals("Good", text(R.id.downloadstatus1));
        assertEquals("20.5", text(R.id.pingResult2));
        assertEquals("Awesome", text(R.id.pingstatus2));
        close();

        // Home and Cafe are still picked from the last round, so the first two taps unpick them,
        // then Office and Home are picked in that order.
        tap(0);
        tap(2);
        tap(1);
        tap(0);
        compareAndClose();
        // Office was picked first, so it is network1; its 2.5 download rates Fair.
        assertEquals("Office", text(R.id.network1));
        assertEquals("Fair", text(R.id.downloadstatus1));
        assertTrue(text(R.id.testresult), text(R.id.testresult).matches("Home  \\(.*\\) is better than \nOffice \\(.* \\)"));
        close();

        // Unpicking and repicking Office puts it behind Home, so Home becomes network1.
        tap(1);
        tap(1);
        compareAndClose();
        assertEquals("Home", text(R.id.network1));
        assertTrue(text(R.id.testresult), text(R.id.testresult).matches("Home  \\(.*\\) is better than \nOffice \\(.* \\)"));
        close();
    }
}
