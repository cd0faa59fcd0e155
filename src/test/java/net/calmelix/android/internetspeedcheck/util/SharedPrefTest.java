/*
 * Checks what a SharedPref reads before anything is stored: a first start, neither running flag
 * set, and the default ping host and speed-test server.
 */
package net.calmelix.android.internetspeedcheck.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {

    @Test
    public void defaultsAreAFirstStartWithNothingRunning() {
        // Robolectric gives each test a fresh application, so writes from other tests are not seen
        // here.
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        assertTrue(sharedPref.getisFirst());
        assertFalse(sharedPref.getisRunning());
        assertFalse(sharedPref.getisTestRunning());
        assertEquals("8.8.8.8", sharedPref.getpingHost());
        assertEquals("http://ipv4.ikoula.testdebit.info/", sharedPref.getspeedTestServer());
    }
}
