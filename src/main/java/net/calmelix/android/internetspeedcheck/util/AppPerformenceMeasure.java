/*
 * Turns a measured download value into a quality label and background tint on a RobotoTextView,
 * using a separate threshold scale for each named app. Each method tests ranges in ascending order
 * and the first match sets the text and tint, so the outcome depends on the download value alone.
 * A NaN download matches no range and leaves the view as it was, and a null Download fails when it
 * is unboxed for the first comparison.
 */
package net.calmelix.android.internetspeedcheck.util;

import android.content.Context;
import android.content.res.ColorStateList;

import net.calmelix.android.internetspeedcheck.R;

public class AppPerformenceMeasure {
    /**
     * Source of every label string and tint color used below.
     */
    private Context context;

    public AppPerformenceMeasure(Context context) {
        this.context = context;
    }

    /**
     * Scale: below 1 is Poor, 1 to under 1.5 is Low, 1.5 to under 3 is Standard, 3 to under 5 is
     * Good, 5 to under 10 is Excellent, and 10 or more is Awesome. For example, 4.2 gives Good.
     */
    public void measureYoutube(RobotoTextView txt, Double Download, Double ping, Double jitter) {

        if (Download < 1) {
            txt.setText(context.getResources().getString(R.string.Poor));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.poor)));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.poor)));
        } else if (Download >= 1 && Download < 1.5) {
            // Low keeps the same poor tint as Poor; only the label differs.
            txt.setText(context.getResources().getString(R.string.low));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.poor)));
        } else if (Download >= 1.5 && Download < 3) {
            txt.setText(context.getResources().getString(R.string.Standard));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.usual)));

        } else if (Download >= 3 && Download < 5) {
            txt.setText(context.getResources().getString(R.string.Good));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.good)));

        } else if (Download >= 5 && Download < 10) {
            txt.setText(context.getResources().getString(R.string.Excellent));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.execelent)));
        } else if (Download >= 10) {
            txt.setText(context.getResources().getString(R.string.Awesome));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.awsome)));
        }
    }

    /**
     * Scale: below 0.5 is Poor, 0.5 through 1.5 inclusive is Usual, above 1.5 to under 3.5 is
     * Standard, 3.5 to under 6 is Excellent, and 6 or more is Awesome. For example, exactly 1.5
     * gives Usual, not Standard.
     */
    public void measureGoogle(RobotoTextView txt, Double Download, Double ping, Double jitter) {

        if (Download < 0.5) {
            txt.setText(context.getResources().getString(R.string.Poor));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.poor)));
        } else if (Download >= 0.5 && Download <= 1.5) {
            txt.setText(context.getResources().getString(R.string.Usual));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.usual)));
        } else if (Download > 1.5 && Download < 3.5) {
            txt.setText(context.getResources().getString(R.string.Standard));
            // Standard uses the good tint here, unlike the YouTube scale, which pairs it with the
            // usual tint.
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.good)));

        } else if (Download >= 3.5 && Download < 6) {
            txt.setText(context.getResources().getString(R.string.Excellent));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.execelent)));

        } else if (Download >= 6) {
            txt.setText(context.getResources().getString(R.string.Awesome));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.awsome)));
        }
    }

    /**
     * Scale: below 0.5 is Poor, 0.5 to under 1 is Usual, 1 to under 1.5 is Fair, 1.5 to under 3 is
     * Good, 3 to under 6 is Excellent, and 6 or more is Awesome. For example, 1.2 gives Fair.
     */
    public void measureFacebook(RobotoTextView txt, Double Download, Double ping, Double jitter) {

        if (Download < 0.5) {
            txt.setText(context.getResources().getString(R.string.Poor));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.poor)));
        } else if (Download >= 0.5 && Download < 1) {
            txt.setText(context.getResources().getString(R.string.Usual));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.usual)));
        } else if (Download >= 1 && Download < 1.5) {
            txt.setText(context.getResources().getString(R.string.Fair));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.normal)));
            // Only the Fair branch changes the text color; the other branches leave whatever text
            // color the view already has.
            txt.setTextColor(context.getResources().getColor(R.color.textBlack));

        } else if (Download >= 1.5 && Download < 3) {
            txt.setText(context.getResources().getString(R.string.Good));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.good)));
        } else if (Download >= 3 && Download < 6) {
            txt.setText(context.getResources().getString(R.string.Excellent));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.execelent)));
        } else if (Download >= 6) {
            txt.setText(context.getResources().getString(R.string.Awesome));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.awsome)));
        }
    }


    /**
     * Uses the same six ranges, labels and tints as measureFacebook, including the black text
     * color for Fair.
     */
    public void measureSkype(RobotoTextView txt, Double Download, Double ping, Double jitter) {

        if (Download < 0.5) {
            txt.setText(context.getResources().getString(R.string.Poor));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.poor)));
        } else if (Download >= 0.5 && Download < 1) {
            txt.setText(context.getResources().getString(R.string.Usual));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.usual)));
        } else if (Download >= 1 && Download < 1.5) {
            txt.setText(context.getResources().getString(R.string.Fair));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.normal)));
            // As in measureFacebook, this is the only branch that sets the text color.
            txt.setTextColor(context.getResources().getColor(R.color.textBlack));

        } else if (Download >= 1.5 && Download < 3) {
            txt.setText(context.getResources().getString(R.string.Good));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.good)));
        } else if (Download >= 3 && Download < 6) {
            txt.setText(context.getResources().getString(R.string.Excellent));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.execelent)));
        } else if (Download >= 6) {
            txt.setText(context.getResources().getString(R.string.Awesome));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.awsome)));
        }
    }

    /**
     * Same ranges and results as measureFacebook; ping and jitter are primitive doubles here,
     * while Download is still boxed.
     */
    public void measureTwitter(RobotoTextView txt, Double Download, double ping, double jitter) {

        if (Download < 0.5) {
            txt.setText(context.getResources().getString(R.string.Poor));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.poor)));
        } else if (Download >= 0.5 && Download < 1) {
            txt.setText(context.getResources().getString(R.string.Usual));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.usual)));
        } else if (Download >= 1 && Download < 1.5) {
            txt.setText(context.getResources().getString(R.string.Fair));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.normal)));
            txt.setTextColor(context.getResources().getColor(R.color.textBlack));

        } else if (Download >= 1.5 && Download < 3) {
            txt.setText(context.getResources().getString(R.string.Good));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.good)));
        } else if (Download >= 3 && Download < 6) {
            txt.setText(context.getResources().getString(R.string.Excellent));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.execelent)));
        } else if (Download >= 6) {
            txt.setText(context.getResources().getString(R.string.Awesome));
            txt.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.awsome)));
        }
    }


}
