package net.calmelix.android.internetspeedcheck;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.testdebit.SpeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.calmelix.android.internetspeedcheck.util.SharedPref;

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
        SpeedTestServer server = new SpeedTestServer();
        Application app = RuntimeEnvironment.getApplication();
        SharedPref sharedPref = new SharedPref(app);
        sharedPref.setpingHost("127.0.0.1");
        sharedPref.setspeedTestServer(server.getUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (!activity.isFinishing()) {
                System.out.println("Shown: " + activity.getClass().getName());
                print(activity.getWindow().getDecorView());
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
