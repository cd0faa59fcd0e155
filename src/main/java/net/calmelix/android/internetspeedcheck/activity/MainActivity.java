/*
 * Builds a three-tab pager over the SpeedTest, History and Compare fragments, with each tab's
 * label taken from the string resource at the same index. When the user moves to another page, the
 * page being left gets onPauseFragment and the page being shown gets onResumeFragment. currentPage
 * records which page was shown last. The options menu's open_settings item starts
 * SettingsActivity, and every other item goes to the default handling.
 */
package net.calmelix.android.internetspeedcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.fragments.Compare;
import net.calmelix.android.internetspeedcheck.fragments.History;
import net.calmelix.android.internetspeedcheck.fragments.SpeedTest;
import net.calmelix.android.internetspeedcheck.interfaces.FragmentLifecycle;

/**
 * Hosts the Speed Test, History and Compare pages and tells each page when it is left or shown.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The two arrays are matched by index: adapter position i returns pages[i] and the title
     * titles[i], so both arrays must keep the same length and order. FragmentPagerAdapter calls
     * getItem only when its FragmentManager has no fragment for that position.
     */
    private final Fragment[] pages = {new SpeedTest(), new History(), new Compare()};
    private final int[] titles = {R.string.speed_test, R.string.history, R.string.compare};
    /**
     * Starts at 0 because ViewPager first shows position 0. This is the page that receives
     * onPauseFragment on the next selection.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ViewPager viewPager = findViewById(R.id.pager);
        // History and Compare load their lists in onCreateView, so all pages stay alive.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the page that the adapter shows, also after a restart.
                ((FragmentLifecycle) adapter.instantiateItem(viewPager, currentPage)).onPauseFragment();
                ((FragmentLifecycle) adapter.instantiateItem(viewPager, position)).onResumeFragment();
                // Updated only after both calls, so the pause reaches the page that was left
                // rather than the new one.
                currentPage = position;
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.open_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Any item other than open_settings falls through to AppCompatActivity's default handling,
        // such as the home button.
        return super.onOptionsItemSelected(item);
    }
}
