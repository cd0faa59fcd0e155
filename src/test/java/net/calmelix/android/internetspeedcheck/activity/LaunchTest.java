/*
 * Checks launch routing. ParentSplashActivity opens SplashScreenActivity while the first-start
 * flag is at its default and opens MainActivity once setisisFirst(false) is stored, finishing
 * itself in both cases. The intro's first child view opens MainActivity, finishes the intro and is
 * left unclickable.
 */
package net.calmelix.android.internetspeedcheck.activity;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.calmelix.android.internetspeedcheck.util.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String opened(Activity activity) {
        // Pops the next recorded start; if nothing was started, the result is null and the call
        // fails with NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTheIntroAndLaterStartsTheMainScreen() {
        Activity router = Robolectric.buildActivity(ParentSplashActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), opened(router));
        assertTrue(router.isFinishing());

        // SharedPreferences persist within a test under Robolectric, so the second router reads
        // the stored flag.
        new SharedPref(router).setisisFirst(false);
        router = Robolectric.buildActivity(ParentSplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), opened(router));
        assertTrue(router.isFinishing());
    }

    @Test
    public void introButtonOpensTheMainScreen() {
        Activity intro = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewGroup content = intro.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        // The first child of the intro's root layout is the view that continues to the main
        // screen.
        layout.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), opened(intro));
        assertTrue(intro.isFinishing());
        // Once the view has been clicked, it must no longer accept clicks.
        assertFalse(layout.getChildAt(0).isClickable());
    }
}
