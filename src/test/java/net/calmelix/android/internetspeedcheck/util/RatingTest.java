/*
 * Drives UpdateSpinnerColor and AppPerformenceMeasure with values either side of each band edge
 * and reads the rating each writes into one shared status view. The same views serve every call,
 * so each assertion sees only the latest call, and the closing tint checks depend on the last
 * value fed in.
 */
package net.calmelix.android.internetspeedcheck.util;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jackandphantom.circularprogressbar.CircleProgressbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import net.calmelix.android.internetspeedcheck.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rating bands that the History and Compare dials and the app ratings rest on. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CircleProgressbar ring = new CircleProgressbar(app, null);
    private final RobotoTextView result = new RobotoTextView(app, null);
    private final RobotoTextView unit = new RobotoTextView(app, null);
    private final RobotoTextView status = new RobotoTextView(app, null);

    @Test
    public void dialsAreRatedByBandAndShowTheValueRoundedUp() {
        UpdateSpinnerColor updateSpinnerColor = new UpdateSpinnerColor(app);
        // The pairs give the ping bands: under 50 Awesome, 50 to 70 Excellent, above 70 to 100
        // Good, above 100 and under 150 Fair, 150 and over Poor.
        double[] pings = {49.9, 50, 70, 70.1, 100, 100.1, 149.9, 150};
        String[] pingRatings = {"Awesome", "Excellent", "Excellent", "Good", "Good", "Fair", "Fair", "Poor"};
        for (int i = 0; i < pings.length; i++) {
            updateSpinnerColor.updatePingSpinner(ring, result, pings[i], unit, status);
            assertEquals(pings[i] + "", pingRatings[i], status.getText().toString());
        }
        updateSpinnerColor.updateJitterSpinner(ring, result, 29.9, unit, status);
        assertEquals("Awesome", status.getText().toString());
        updateSpinnerColor.updateJitterSpinner(ring, result, 30.0, unit, status);
        assertEquals("Poor", status.getText().toString());
        // Upload and download share these bands: up to 1 Poor, above 1 Usual, from 2 Fair, 4 Good,
        // 6 Excellent, 10 Awesome; the download call is given a null unit view.
        double[] speeds = {1.0, 1.1, 1.99, 2, 4, 6, 10};
        String[] speedRatings = {"Poor", "Usual", "Usual", "Fair", "Good", "Excellent", "Awesome"};
        for (int i = 0; i < speeds.length; i++) {
            updateSpinnerColor.updateUploadSpinner(ring, result, speeds[i], unit, status);
            assertEquals(speedRatings[i], status.getText().toString());
            updateSpinnerColor.updateDownloadSpinner(ring, result, speeds[i], null, status);
            assertEquals(speedRatings[i], status.getText().toString());
        }
        assertEquals(ContextCompat.getColor(app, R.color.awsome), status.getBackgroundTintList().getDefaultColor());
        assertEquals(View.VISIBLE, status.getVisibility());

        // The figure is rounded up to one decimal, 12.31 to 12.4, and set through the main looper,
        // so it only appears after the looper is idled.
        updateSpinnerColor.updateDownloadSpinner(ring, result, 12.31, unit, status);
        assertFalse(result.getText().toString().equals("12.4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("12.4", result.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.textColorPrimary), unit.getCurrentTextColor());
        // 3.0 sits between the Fair point at 2 and the Good point at 4, and the status text there
        // is expected in black.
        updateSpinnerColor.updateUploadSpinner(ring, result, 3.0, unit, status);
        assertEquals(ContextCompat.getColor(app, R.color.textBlack), status.getCurrentTextColor());
    }

    /**
     * Routes each download value to the named app's rater, any other name going to Twitter, with
     * the last two arguments held at 0.0 so only the download varies.
     */
    private void rate(String name, String[] ratings, double... downloads) {
        AppPerformenceMeasure measure = new AppPerformenceMeasure(app);
        for (int i = 0; i < downloads.length; i++) {
            switch (name) {
                case "YouTube": measure.measureYoutube(status, downloads[i], 0.0, 0.0); break;
                case "Chrome": measure.measureGoogle(status, downloads[i], 0.0, 0.0); break;
                case "Facebook": measure.measureFacebook(status, downloads[i], 0.0, 0.0); break;
                case "Skype": measure.measureSkype(status, downloads[i], 0.0, 0.0); break;
                default: measure.measureTwitter(status, downloads[i], 0.0, 0.0);
            }
            assertEquals(name + " " + downloads[i], ratings[i], status.getText().toString());
        }
    }

    @Test
    public void eachAppIsRatedByItsOwnDownloadBands() {
        // YouTube's bands go: under 1 Poor, then Low from 1, Standard 1.5, Good 3, Excellent 5,
        // Awesome 10. Chrome's go: under 0.5 Poor, Usual up to 1.5 inclusive, then Standard,
        // Excellent by 3.5, Awesome at 6.
        rate("YouTube", new String[]{"Poor", "Low", "Standard", "Good", "Excellent", "Awesome"}, 0.99, 1, 1.5, 3, 5, 10);
        rate("Chrome", new String[]{"Poor", "Usual", "Usual", "Standard", "Excellent", "Awesome"}, 0.49, 0.5, 1.5, 1.51, 3.5, 6);
        // Facebook, Skype and Twitter share one set: under 0.5 Poor, then Usual, Fair from 1, Good
        // 1.5, Excellent 3, Awesome 6.
        String[] bands = {"Poor", "Usual", "Fair", "Good", "Excellent", "Awesome"};
        for (String name : new String[]{"Facebook", "Skype", "Twitter"}) {
            rate(name, bands, 0.49, 0.5, 1, 1.5, 3, 6);
        }
        assertEquals(ContextCompat.getColor(app, R.color.awsome), status.getBackgroundTintList().getDefaultColor());
    }
}
