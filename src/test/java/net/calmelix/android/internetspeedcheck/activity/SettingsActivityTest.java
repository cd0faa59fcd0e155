/*
 * Checks SettingsActivity's switch. It starts checked when the running flag is stored as true, and
 * opening the screen starts no service. Unchecking starts SpeedCheck with commandType 2 and
 * checking starts it with 1. The up arrow is handled and resolves to MainActivity as the parent.
 */
package net.calmelix.android.internetspeedcheck.activity;

import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.services.SpeedCheck;
import net.calmelix.android.internetspeedcheck.util.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Pops the next started service intent, requires it to target SpeedCheck and returns its
     * commandType. The default of 0 matches neither expected value, so a missing extra fails.
     */
    private int command() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SpeedCheck.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("commandType", 0);
    }

    @Test
    public void switchShowsAndSetsTheBackgroundNotification() {
        // Stored before the activity is built, so the switch's initial state is read from it.
        new SharedPref(RuntimeEnvironment.getApplication()).setisRunning(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch toggle = activity.findViewById(R.id.switch1);
        assertTrue(toggle.isChecked());
        // Setting the initial checked state during setup must not start the service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        toggle.setChecked(false);
        // Each toggle is matched, in order, against the next recorded service start.
        assertEquals(2, command());
        toggle.setChecked(true);
        assertEquals(1, command());

        // The up arrow navigates to the parent that the manifest names; Android then returns there.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
