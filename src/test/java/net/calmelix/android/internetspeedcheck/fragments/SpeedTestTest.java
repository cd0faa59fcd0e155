/*
 * Drives the SpeedTest page inside a real MainActivity against the local server. It covers a full
 * run with its saved row, ratings, service start and first-start flag, and a repeat run under a
 * decimal-comma locale. It also covers download and upload failures against a closed port, the
 * offline texts, and the connection labels per network type. Private inner tasks are reached
 * through reflection to feed ping output or run the upload phase alone. Other tests set
 * historyModelClass directly to check rating bands, the app list and sharing with its
 * storage-permission flow. setUp starts the server before building the activity so the settings
 * point at it, and tearDown stops it.
 */
package net.calmelix.android.internetspeedcheck.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import info.testdebit.SpeedTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.Support;
import net.calmelix.android.internetspeedcheck.activity.MainActivity;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;
import net.calmelix.android.internetspeedcheck.services.SpeedCheck;
import net.calmelix.android.internetspeedcheck.util.DatabaseHandler;
import net.calmelix.android.internetspeedcheck.util.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private SpeedTestServer server;
    private MainActivity activity;
    private SpeedTest speedTest;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        speedTest = Support.page(activity, SpeedTest.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void runToEnd(int button) throws Exception {
        activity.findViewById(button).performClick();
        // The status text returning to "Start new test" marks the end of the run, and settle lets
        // the final animations finish.
        Support.waitFor(() -> text(R.id.statustext).equals("Start new test"));
        Support.settle();
    }

    /** A run that could not finish saves nothing and lets the user start another. */
    private void assertRunEnded() {
        assertEquals("Start new test", text(R.id.statustext));
        assertTrue(activity.findViewById(R.id.statustext).isClickable());
        assertFalse(new SharedPref(activity).getisTestRunning());
        // The zero row count holds because no earlier run in the same test has finished
        // successfully.
        assertEquals(0, new DatabaseHandler(activity).getHistoryCount());
    }

    /** The values that a run's measurements leave, with the given download. */
    private void measured(String download) {
        // historyModelClass is reachable from this package, so these values stand in place of a
        // real run's measurements for finishRun and share.
        speedTest.historyModelClass = new HistoryModelClass();
        speedTest.historyModelClass.setNetworkname("Home");
        speedTest.historyModelClass.setPing("12.3");
        speedTest.historyModelClass.setJitter("1.2");
        speedTest.historyModelClass.setDownload(download);
        speedTest.historyModelClass.setUpload("2.5");
        speedTest.historyModelClass.setOverallstatus("Good");
    }

    @Test
    public void runMeasuresSavesAndRates() throws Exception {
        Support.connect(ConnectivityManager.TYPE_WIFI, "Home");
        runToEnd(R.id.startbutton);

        assertEquals("Home", text(R.id.wifiname));
        assertEquals("Wi-Fi", text(R.id.wifiprovider));
        HistoryModelClass saved = new DatabaseHandler(activity).getAllHistory().get(0);
        assertEquals("Home", saved.getNetworkname());
        assertEquals("Wi-Fi", saved.getPacketloss());
        assertEquals(saved.getPing(), text(R.id.pingResult));
        assertEquals(saved.getJitter(), text(R.id.jitterResult));
        assertEquals(saved.getDownload(), text(R.id.downloadResult));
        assertEquals(saved.getUpload(), text(R.id.uploadResult));
        // The stored download has digits and at most one decimal place, for example "12" or
        // "12.3".
        assertTrue(saved.getDownload().matches("\\d+(\\.\\d)?"));
        // Over loopback, the download rates Awesome and also becomes the overall status.
        assertEquals("Awesome", saved.getOverallstatus());
        assertEquals("Awesome", text(R.id.downloadStatus));
        assertEquals("Awesome", text(R.id.pingStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appperformance).getVisibility());
        assertEquals("Awesome", text(R.id.youtube));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SpeedCheck.class.getName(), service.getComponent().getClassName());
        // The first finished run starts SpeedCheck with commandType 1, the same command the
        // settings switch sends when turned on.
        assertEquals(1, service.getIntExtra("commandType", 0));
        assertFalse(new SharedPref(activity).getisFirst());
    }

    /** In a locale with a decimal comma, so the values each run stores must still parse back. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void repeatRunResetsEveryRingAndMeasuresAgain() throws Exception {
        Support.connect(ConnectivityManager.TYPE_WIFI, "Home");
        runToEnd(R.id.startbutton);
        // Clears the record so the null check at the end shows the second run starts no service.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // Tapping the status text starts another run; on that tap, every ring resets to "0", the
        // statuses, share button and app section are hidden, and the ping phase begins.
        activity.findViewById(R.id.statustext).performClick();
        assertEquals("0", text(R.id.pingResult));
        assertEquals("0", text(R.id.uploadResult));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.downloadStatus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appperformance).getVisibility());
        assertEquals("Testing ping…", text(R.id.statustext));

        Support.waitFor(() -> text(R.id.statustext).equals("Start new test"));
        Support.settle();
        // Both runs are saved, so values written under the German locale were read back without
        // failing.
        assertEquals(2, new DatabaseHandler(activity).getHistoryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.uploadStatus).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** One of SpeedTest's own tasks. */
    private Object task(String name) throws Exception {
        // A non-static inner class's constructor takes the enclosing SpeedTest as its first
        // parameter; setAccessible opens the private task.
        Constructor<?> constructor = Class.forName(SpeedTest.class.getName() + "$" + name).getDeclaredConstructor(SpeedTest.class);
        constructor.setAccessible(true);
        return constructor.newInstance(speedTest);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedDownloadOrUploadEndsTheRun() throws Exception {
        String deadServer;
        // Port 0 asks for a free port, and the socket closes at the end of the try block, so the
        // URL points at a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadServer = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        SharedPref sharedPref = new SharedPref(activity);
        sharedPref.setspeedTestServer(deadServer);
        Support.connect(ConnectivityManager.TYPE_WIFI, "Home");
        activity.findViewById(R.id.startbutton).performClick();
        // The status text becoming clickable again marks the end of a failed run.
        Support.waitFor(() -> activity.findViewById(R.id.statustext).isClickable());
        assertRunEnded();
        assertEquals("Speed test failed, please try again", ShadowToast.getTextOfLatestToast());

        // The upload phase, as the download ring's end starts it.
        sharedPref.setisTestRunning(true);
        // Recreates the state of a run in progress, so assertRunEnded shows the task itself reset
        // the flag and the status text.
        activity.findViewById(R.id.statustext).setClickable(false);
        ((AsyncTask<Void, Void, String>) task("UploadSpeedTestTask")).execute();
        Support.waitFor(() -> activity.findViewById(R.id.statustext).isClickable());
        assertRunEnded();
        // One toast per failed phase, download and upload.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineShowsOfflineTextsAndRunsNoTest() throws Exception {
        // -1 clears the active network, and a null ssid leaves Wi-Fi info untouched.
        Support.connect(-1, null);
        activity.findViewById(R.id.startbutton).performClick();
        Support.settle();
        assertEquals("You are offline", text(R.id.wifiname));
        assertEquals("You are offline", text(R.id.statustext));
        assertEquals("No connection", text(R.id.wifiprovider));
        assertEquals(0, new DatabaseHandler(activity).getHistoryCount());
    }

    @Test
    public void connectionNameAndTypeFollowTheNetwork() {
        Support.connect(ConnectivityManager.TYPE_WIFI, "Cafe");
        // On Wi-Fi the name is the SSID and the provider text reads "Wi-Fi".
        assertEquals("Cafe", speedTest.getWifiName());
        assertEquals("Wi-Fi", text(R.id.wifiprovider));
        Support.connect(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setNetworkOperatorName("Carrier");
        // On mobile, the name comes from the operator name set on the telephony shadow.
        assertEquals("Carrier", speedTest.getWifiName());
        assertTrue(text(R.id.wifiprovider).startsWith("Mobile type: "));
        Support.connect(ConnectivityManager.TYPE_ETHERNET, null);
        // Called only to refresh the provider text: ethernet shows "LAN type: " and bluetooth
        // falls to "Other type: ".
        speedTest.getWifiName();
        assertTrue(text(R.id.wifiprovider).startsWith("LAN type: "));
        Support.connect(ConnectivityManager.TYPE_BLUETOOTH, null);
        speedTest.getWifiName();
        assertTrue(text(R.id.wifiprovider).startsWith("Other type: "));
    }

    @Test
    public void pingOutputGivesPingFromAverageAndJitterFromMdev() throws Exception {
        Object task = task("PingTestTask");
        // onPostExecute takes the ping command's output text, so any output can be fed in
        // directly.
        Method onPostExecute = task.getClass().getDeclaredMethod("onPostExecute", String.class);
        onPostExecute.setAccessible(true);

        speedTest.historyModelClass = new HistoryModelClass();
        // Every reply lost, or ping itself failing, ends the run.
        for (String failed : new String[]{"4 packets transmitted, 0 received, 100% packet loss, time 3063ms\n", null}) {
            new SharedPref(activity).setisTestRunning(true);
            activity.findViewById(R.id.statustext).setClickable(false);
            // Both the 100% loss output and a null output must leave ping unset, hide its status
            // and end the run.
            onPostExecute.invoke(task, failed);
            assertNull(speedTest.historyModelClass.getPing());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.pingStatus).getVisibility());
            assertRunEnded();
        }

        // Ping comes from the average in the rtt line (62.3) and jitter from mdev (1.2); 62.3
        // falls in the 50 to 70 band, which rates Excellent.
        onPostExecute.invoke(task, "PING x\n4 packets transmitted, 4 received, 0% packet loss\nrtt min/avg/max/mdev = 10.1/62.3/95.0/1.2 ms\n");
        assertEquals("62.3", speedTest.historyModelClass.getPing());
        assertEquals("1.2", speedTest.historyModelClass.getJitter());
        assertEquals("Excellent", text(R.id.pingStatus));
    }

    @Test
    public void ringsAreRatedByTheirBands() {
        speedTest.historyModelClass = new HistoryModelClass();
        // The bands are: below 50 Awesome, 50 through 70 Excellent, above 70 through 100 Good,
        // above 100 and below 150 Fair, and 150 and up Poor.
        double[] pings = {49.9, 50, 70, 70.1, 100, 100.1, 149.9, 150};
        String[] pingRatings = {"Awesome", "Excellent", "Excellent", "Good", "Good", "Fair", "Fair", "Poor"};
        for (int i = 0; i < pings.length; i++) {
            speedTest.updatePingSpinner(speedTest.pingProgress, speedTest.pingResult, pings[i]);
            assertEquals(pings[i] + "", pingRatings[i], text(R.id.pingStatus));
        }
        // Jitter below 30 rates Awesome, and 30 already rates Poor.
        speedTest.updateJitterSpinner(speedTest.jitterProgress, speedTest.jitterResult, 29.9);
        assertEquals("Awesome", text(R.id.jitterStatus));
        speedTest.updateJitterSpinner(speedTest.jitterProgress, speedTest.jitterResult, 30.0);
        assertEquals("Poor", text(R.id.jitterStatus));
        // Each sample speed maps to its rating, for example 1.0 Poor and 1.1 Usual. Download and
        // upload use the same bands, and the download rating also sets the overall status.
        double[] speeds = {1.0, 1.1, 2, 4, 6, 10};
        String[] speedRatings = {"Poor", "Usual", "Fair", "Good", "Excellent", "Awesome"};
        for (int i = 0; i < speeds.length; i++) {
            speedTest.updateDownloadSpinner(speedTest.downloadProgress, speedTest.downloadResult, speeds[i]);
            assertEquals(speedRatings[i], text(R.id.downloadStatus));
            assertEquals(speedRatings[i], speedTest.historyModelClass.getOverallstatus());
            speedTest.updateUploadSpinner(speedTest.uploadProgress, speedTest.uploadresult, speeds[i]);
            assertEquals(speedRatings[i], text(R.id.uploadStatus));
        }
    }

    @Test
    public void appListOpensEachAppRatedFromTheDownloadAndCloses() {
        measured("4.2");
        // finishRun with the measured values shows the app section without a real run.
        speedTest.finishRun();
        Support.settle();
        View list = activity.findViewById(R.id.performancelayout);
        // The startperformancetest button toggles the app list open and closed.
        activity.findViewById(R.id.startperformancetest).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        activity.findViewById(R.id.startperformancetest).performClick();
        assertEquals(View.GONE, list.getVisibility());

        int[] rows = {R.id.youtubeclick, R.id.cromeclick, R.id.facebookclick, R.id.skypeclick, R.id.twitterclick, R.id.whatsappclick};
        int[] details = {R.id.youtubedetail, R.id.cromedetail, R.id.facebookdetail, R.id.skypedetail, R.id.twitterdetail, R.id.whatsappdetail};
        int[] reports = {R.id.youtubereport, R.id.cromereport, R.id.facebookreport, R.id.skypereport, R.id.twitterreport, R.id.whatsappreport};
        // With download 4.2, the first app rates Good and the other five rate Excellent.
        String[] ratings = {"Good", "Excellent", "Excellent", "Excellent", "Excellent", "Excellent"};
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Support.settle();
            assertEquals(View.VISIBLE, activity.findViewById(details[i]).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.operationviewarea).getVisibility());
            assertEquals(ratings[i], text(reports[i]));
            // The toolbar's action_settings item closes each app's detail and brings back the
            // operation area and the app section.
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
            Support.settle();
            assertEquals(View.GONE, activity.findViewById(details[i]).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.operationviewarea).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.appperformance).getVisibility());
        }
    }

    /** Answers the pending storage permission request as Android's permission screen does. */
    private void answerPermissionRequest(int result) {
        // Robolectric records a permission request as an activity started for result, with the
        // names in EXTRA_REQUEST_PERMISSIONS_NAMES.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions[0]);
        // Replies with the same result for each of the two entries, the way the system permission
        // screen would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
        // One simulated second lets the permission callback and what it posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shareSendsTheResultOrAsksForStorage() {
        measured("4.2");
        activity.findViewById(R.id.share_result).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without storage permission, sharing first shows the request text.
        assertTrue(Support.shownTexts(activity).contains("Please request permission to take screen shot of speed test result."));

        // With the rationale flag set, a denial leads to the dialog whose positive button asks
        // again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertTrue(Support.shownTexts(activity).contains("Permission Denied, You cannot access location data and camera."));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(Support.shownTexts(activity).contains("Permission Granted, Now you can access location data and camera."));

        // Once both storage permissions are granted, share goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_result).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the measured values in ms and Mbps, one per line.
        assertTrue(shared, shared.startsWith("Ping 12.3ms\nJitter 1.2ms\nDownload 4.2Mbps\nUpload 2.5Mbps\n"));
    }
}
