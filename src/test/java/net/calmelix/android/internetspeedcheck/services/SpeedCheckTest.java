/*
 * Runs the SpeedCheck service under Robolectric against a local speed-test server and follows one
 * session through three start commands on the same controller. commandType 1 puts the service in
 * the foreground as notification 1247 and sets the shared running flag. A second 1 only toasts,
 * and 2 removes the notification, clears the flag and stops the service.
 */
package net.calmelix.android.internetspeedcheck.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.widget.FrameLayout;
import android.widget.TextView;

import info.testdebit.SpeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.Support;
import net.calmelix.android.internetspeedcheck.util.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedCheckTest {

    /**
     * Inflates the notification's content view into a throwaway FrameLayout and reads the text of
     * the view with the given id, so the assertions check what would be drawn rather than
     * notification extras.
     */
    private String shown(Notification notification, int id) {
        Context app = RuntimeEnvironment.getApplication();
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void notificationShowsRepeatedSpeedsUntilStopped() throws Exception {
        SpeedTestServer server = Support.startServer();
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        ServiceController<SpeedCheck> controller = Robolectric.buildService(SpeedCheck.class, new Intent().putExtra("commandType", 1));
        // Start id 1; the later commands use ids 2 and 3 through the same controller, so they
        // reach this same service instance.
        SpeedCheck service = controller.create().startCommand(0, 1).get();
        assertEquals(1247, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(sharedPref.getisRunning());

        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls because the speeds arrive some time after the service starts; the pattern takes a
        // whole number or one decimal place, e.g. "26 Mbps" or "25.9 Mbps".
        Support.waitFor(() -> notifications.getNotification(1247) != null && shown(notifications.getNotification(1247), R.id.download).matches("\\d+(\\.\\d)? Mbps"));
        Notification notification = notifications.getNotification(1247);
        assertTrue(shown(notification, R.id.upload).matches("\\d+(\\.\\d)? Mbps"));
        assertEquals(Icon.TYPE_BITMAP, notification.getSmallIcon().getType());

        // Repeating commandType 1 while a session is running is expected to answer with this
        // toast.
        controller.withIntent(new Intent().putExtra("commandType", 1)).startCommand(0, 2);
        assertEquals("Notification running in background", ShadowToast.getTextOfLatestToast());

        controller.withIntent(new Intent().putExtra("commandType", 2)).startCommand(0, 3);
        assertNull(notifications.getNotification(1247));
        assertFalse(sharedPref.getisRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
        server.stop();
    }
}
