package net.calmelix.android.internetspeedcheck;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import info.testdebit.SpeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test: launches the app under Robolectric as Android's launcher would,
 * with the speed-test server stand-in on 127.0.0.1 and the settings pointed at it, follows the
 * activity that the launcher activity starts, and prints it with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SpeedTestServer server = Support.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (!activity.isFinishing()) {
                System.out.println("Shown: " + activity.getClass().getName());
                for (String text : Support.shownTexts(activity)) {
                    if (!text.isEmpty()) System.out.println("  " + text);
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }
}
