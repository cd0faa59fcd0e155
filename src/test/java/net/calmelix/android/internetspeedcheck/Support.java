/*
 * Shared helpers for the Robolectric tests. They start a local SpeedTestServer and write its URL
 * and the loopback ping host into SharedPref, fake the active network and Wi-Fi SSID through
 * shadows, and drive the main looper until a condition holds. They also find a page hosted by
 * MainActivity, seed history rows through DatabaseHandler, and collect visible texts. Tests call
 * startServer before building an activity, and the caller owns the returned server and must stop
 * it.
 */
package net.calmelix.android.internetspeedcheck;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.testdebit.SpeedTestServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import net.calmelix.android.internetspeedcheck.activity.MainActivity;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;
import net.calmelix.android.internetspeedcheck.util.DatabaseHandler;
import net.calmelix.android.internetspeedcheck.util.SharedPref;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server with the settings pointed at this machine, the network, waiting. */
public final class Support {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Support() {
    }

    public static SpeedTestServer startServer() throws Exception {
        SpeedTestServer server = new SpeedTestServer();
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        // Pings go to loopback, so a run needs no outside network.
        sharedPref.setpingHost("127.0.0.1");
        sharedPref.setspeedTestServer(server.getUrl());
        return server;
    }

    public static void connect(int type, String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means offline: the active NetworkInfo becomes null, which is how the
        // offline test passes -1.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // A null ssid returns before WifiManager is touched, so any SSID set earlier in the same
        // test stays in place.
        if (ssid == null) return;
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    /** Runs the main looper on its clock, letting real background work go on, until done. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is measured on the real clock, 60 seconds from the first call, because the
        // looper clock below is simulated.
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each turn moves the looper's simulated clock forward 100 ms so posted and delayed
            // main-thread work runs, then sleeps 5 ms of real time so background threads can
            // progress. For example, a callback posted with a 2-second delay runs after about 20
            // turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Lets animations and posted work finish. */
    public static void settle() {
        // Ten simulated seconds is enough to run out any pending animations and delayed posts in
        // these screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The page of the given class that MainActivity hosts. */
    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        // Searches the fragments attached to the activity's manager and returns the first one of
        // the given type. If none is attached, it throws AssertionError carrying the class name.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getName());
    }

    /** Saves a row as a finished run does, dated the given number of days ago. */
    public static void save(String network, String download, String status, int daysAgo) {
        HistoryModelClass hmc = new HistoryModelClass();
        hmc.setNetworkname(network);
        hmc.setDownload(download);
        // Upload, ping, jitter and the "Wi-Fi" connection text are fixed, so the tests can assert
        // them and their ratings.
        hmc.setUpload("3.1");
        hmc.setPing("20.5");
        hmc.setJitter("4.2");
        hmc.setPacketloss("Wi-Fi");
        // daysAgo times a long gives a long product, so large offsets do not overflow int. For
        // example, daysAgo 3 goes back 259,200,000 ms. The text uses the default locale's
        // date-time format.
        hmc.setDate(DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        hmc.setOverallstatus(status);
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addHistory(hmc);
    }

    /** The texts of every text view shown in the activity's window. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also requires every ancestor to be visible, so texts inside hidden groups are
        // skipped. Buttons extend TextView and are collected too.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
