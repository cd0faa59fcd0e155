/*
 * Wraps the private "MyPref" preferences file with typed getters and setters for the
 * service-running flag, the test-running flag, the first-launch flag, the ping host and the
 * speed-test server. Getters return a default when a key has never been written. Setters use
 * apply(), which updates the in-memory values at once and writes them to disk in the background.
 */
package net.calmelix.android.internetspeedcheck.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private final String MyPREFERENCES = "MyPref";
    private final String isRunning = "isRunning";
    private final String isTestRunning = "isTestRunning";
    private final String isFirst = "isFirst";
    private final String pingHost = "pingHost";
    private final String speedTestServer = "speedTestServer";
    final String device_id = "";
    Context context;
    SharedPreferences sharedpreferences;

    public SharedPref(Context context) {
        this.context = context;
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns false until setisRunning has stored a value; SpeedCheck sets it true on entering the
     * foreground and false on clearing its notification.
     */
    public boolean getisRunning() {
        boolean b = false;
        if (sharedpreferences.contains(isRunning)) {
            b = sharedpreferences.getBoolean(isRunning, false);
        }
        return b;
    }

    public void setisRunning(boolean running) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(isRunning, running);
        editor.apply();
    }

    /**
     * Returns true until setisisFirst stores false, so a fresh install reports a first launch.
     */
    public boolean getisFirst() {
        boolean b = true;
        if (sharedpreferences.contains(isFirst)) {
            b = sharedpreferences.getBoolean(isFirst, true);
        }
        return b;
    }

    public void setisisFirst(boolean first) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(isFirst, first);
        editor.apply();
    }

    public boolean getisTestRunning() {
        boolean b = false;
        if (sharedpreferences.contains(isTestRunning)) {
            b = sharedpreferences.getBoolean(isTestRunning, false);
        }
        return b;
    }

    public void setisTestRunning(boolean testRunning) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(isTestRunning, testRunning);
        editor.apply();
    }

    /**
     * The host that SpeedTest pings.
     */
    public String getpingHost() {
        return sharedpreferences.getString(pingHost, "8.8.8.8");
    }

    public void setpingHost(String host) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(pingHost, host);
        editor.apply();
    }

    /**
     * The speed-test server, ending in "/": files are downloaded from it and uploads posted to it.
     */
    public String getspeedTestServer() {
        // SpeedCheck appends "1M.iso" directly to this value, for downloads and uploads alike.
        return sharedpreferences.getString(speedTestServer, "http://ipv4.ikoula.testdebit.info/");
    }

    /**
     * No trailing "/" is added, so the caller must supply it.
     */
    public void setspeedTestServer(String server) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(speedTestServer, server);
        editor.apply();
    }
}
