/*
 * Grades a finished network test result (ping, jitter, download or upload) by colouring a circular
 * progress ring and a status label, then fills the ring and shows the rounded number. Each public
 * update method maps the value to a colour resource and label string through fixed threshold bands
 * and hands them to setProgressbarColorStatus. It then starts a fill animation to 100 and
 * registers a listener that writes the result only once the ring reports progress 100. All four
 * methods share the Context used for resource lookups and a single DecimalFormat.
 */
package net.calmelix.android.internetspeedcheck.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.calmelix.android.internetspeedcheck.R;

/**
 * Holds no per-test state, so one instance can update several rings in turn. Each call replaces
 * the ring's change listener with a new one.
 */
public class UpdateSpinnerColor {


    /**
     * Used for every colour and string lookup, so it must stay valid for as long as the ring
     * listeners can still fire.
     */
    Context context;
    /**
     * Duration passed to every setProgressWithAnimation call, so all four rings fill at the same
     * pace.
     */
    private int animationDuration=800;
    /**
     * Shared by every listener created here to turn the raw result into display text.
     */
    DecimalFormat df;

    public UpdateSpinnerColor(Context context){
        this.context=context;
        df= new DecimalFormat("#.#");
        // CEILING rounds up to one decimal, so 23.41 is shown as "23.5" and 23.0 as "23" because
        // "#" drops a zero fraction.
        df.setRoundingMode(RoundingMode.CEILING);
    }

    /**
     * Takes a boxed Double, so passing null throws NullPointerException when the first comparison
     * unboxes it. The unit view may be null. The status label is always required.
     */
    public void updatePingSpinner(CircleProgressbar progress, TextView result, Double finalTestresult, TextView unit, RobotoTextView statusTxt){
        // Lower ping ranks better. The bands are under 50 Awesome, 50–70 Excellent, above 70 up to
        // 100 Good, above 100 and under 150 Fair, and 150 or more poor. For example, 72.3 falls in
        // the Good band.
        if (finalTestresult < 50.0) {
            setProgressbarColorStatus(progress, context.getResources().getColor(R.color.awsome),statusTxt,context.getResources().getString(R.string.Awesome));
        } else if (finalTestresult >= 50.0 && finalTestresult <= 70.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.execelent),statusTxt,context.getResources().getString(R.string.Excellent));
        } else if (finalTestresult > 70.0 && finalTestresult <= 100.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.good),statusTxt,context.getResources().getString(R.string.Good));
        } else if (finalTestresult > 100.0 && finalTestresult < 150.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.normal),statusTxt,context.getResources().getString(R.string.Fair));
        } else if (finalTestresult >= 150.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.poor),statusTxt,context.getResources().getString(R.string.poor));
        }

        // The ring always animates to full, whatever the grade; only the colour encodes quality.
        progress.setProgressWithAnimation(100,animationDuration);

        // The anonymous listener captures result, unit and finalTestresult, so the text it shows
        // is the value from this call.
        progress.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener(){
            @Override
            public void onProgressChanged(CircleProgressbar cp, float pro,boolean fromUser){
                // Exact float equality means intermediate animation ticks are ignored. The number
                // appears only when the ring reports exactly 100.
                if (pro==100){
                    result.setText(df.format(finalTestresult));
                    result.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    // Views without a separate unit label pass null here, and only the number is
                    // recoloured.
                    if(unit!=null) unit.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                }
            }
            @Override
            public void onStartTracking(CircleProgressbar circleProgressbar) {

            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressbar) {

            }
        });

    }

    /**
     * Jitter has only two grades, split at 30. A value of 29.9 is Awesome, and 30.0 or more is
     * poor.
     */
    public void updateJitterSpinner(CircleProgressbar progress, TextView result, Double finalTestresult, TextView unit, RobotoTextView statusTxt){
       if (finalTestresult < 30.0) {
           setProgressbarColorStatus(progress, context.getResources().getColor(R.color.awsome),statusTxt,context.getResources().getString(R.string.Awesome));
        } else if (finalTestresult >= 30.0) {
           setProgressbarColorStatus(progress, context.getResources().getColor(R.color.poor),statusTxt,context.getResources().getString(R.string.poor));
        }

        progress.setProgressWithAnimation(100,animationDuration);

        progress.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener(){
            @Override
            public void onProgressChanged(CircleProgressbar cp, float pro,boolean fromUser){
                if (pro==100){
                    result.setText(df.format(finalTestresult));
                    result.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    if(unit!=null) unit.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                }
            }
            @Override
            public void onStartTracking(CircleProgressbar circleProgressbar) {

            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressbar) {

            }
        });

    }

    /**
     * Takes a primitive double, so null cannot reach it, unlike the ping and jitter methods.
     */
    public void updateDownloadSpinner(CircleProgressbar progress, TextView result, double finalTestresult, TextView unit, RobotoTextView statusTxt){

        // Branch order matters for the grading. Values of 2 or more are graded first, then the
        // band strictly between 1 and 2 is Usual. Everything else falls to Poor, including exactly
        // 1.0, zero, negatives and NaN. For example, 1.5 gives Usual, 1.0 gives Poor and 12 gives
        // Awesome.
        if (finalTestresult>=2.0 && finalTestresult<4.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.normal),statusTxt,context.getResources().getString(R.string.Fair));
        }
        else if(finalTestresult>=4.0 && finalTestresult<6.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.good),statusTxt,context.getResources().getString(R.string.Good));
        }
        else if(finalTestresult>=6.0 && finalTestresult<10.0){
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.execelent),statusTxt,context.getResources().getString(R.string.Excellent));
        }
        else if(finalTestresult>=10.0){
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.awsome),statusTxt,context.getResources().getString(R.string.Awesome));
        }
        else if (finalTestresult>1.0 && finalTestresult<2.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.usual),statusTxt,context.getResources().getString(R.string.Usual));
        }
        else {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.poor),statusTxt,context.getResources().getString(R.string.Poor));
        }


        progress.setProgressWithAnimation(100,animationDuration);

        progress.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener(){
            @Override
            public void onProgressChanged(CircleProgressbar cp, float pro,boolean fromUser){
                if (pro==100){
                    result.setText(df.format(finalTestresult));
                    result.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    if(unit!=null) unit.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                }
            }
            @Override
            public void onStartTracking(CircleProgressbar circleProgressbar) {

            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressbar) {

            }
        });

    }

    /**
     * Grades upload with the same bands and colours as download, so a change to one set of
     * thresholds has to be mirrored in the other method to keep the two consistent.
     */
    public void updateUploadSpinner(CircleProgressbar progress, TextView result, double finalTestresult, TextView unit, RobotoTextView statusTxt){

        // Same order as the download grading: 2–4 Fair, 4–6 Good, 6–10 Excellent, 10 or more
        // Awesome, above 1 and under 2 Usual, otherwise Poor.
        if (finalTestresult>=2.0 && finalTestresult<4.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.normal),statusTxt,context.getResources().getString(R.string.Fair));
        }
        else if(finalTestresult>=4.0 && finalTestresult<6.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.good),statusTxt,context.getResources().getString(R.string.Good));
        }
        else if(finalTestresult>=6.0 && finalTestresult<10.0){
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.execelent),statusTxt,context.getResources().getString(R.string.Excellent));
        }
        else if(finalTestresult>=10.0){
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.awsome),statusTxt,context.getResources().getString(R.string.Awesome));
        }
        else if (finalTestresult>1.0 && finalTestresult<2.0) {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.usual),statusTxt,context.getResources().getString(R.string.Usual));
        }
        else {
            setProgressbarColorStatus(progress,context.getResources().getColor(R.color.poor),statusTxt,context.getResources().getString(R.string.Poor));
        }


        progress.setProgressWithAnimation(100,animationDuration);

        progress.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener(){
            @Override
            public void onProgressChanged(CircleProgressbar cp, float pro,boolean fromUser){
                if (pro==100){
                    result.setText(df.format(finalTestresult));
                    result.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    if(unit!=null) unit.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                }
            }
            @Override
            public void onStartTracking(CircleProgressbar circleProgressbar) {

            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressbar) {

            }
        });

    }

    /**
     * Every grading branch goes through here, so one colour drives the ring and the label
     * together.
     */
    private void setProgressbarColorStatus(CircleProgressbar progress, int color,RobotoTextView msg_txt,String msg){
        progress.setForegroundProgressColor(color);
        // Foreground and background get the same colour, so the ring looks solid in the grade
        // colour rather than showing a contrasting track.
        progress.setBackgroundProgressColor(color);
        msg_txt.setText(msg);
        msg_txt.setVisibility(View.VISIBLE);
        // Tints the label's background with the grade colour, making the label read as a coloured
        // badge.
        msg_txt.setBackgroundTintList(ColorStateList.valueOf(color));
        // Compares the resolved text, not the resource id. Black text is applied only when the
        // string is exactly "Fair", so a Fair resource with any other wording keeps the label's
        // current text colour. No branch resets the text colour for the other grades.
        if (msg.equals("Fair")) msg_txt.setTextColor(context.getResources().getColor(R.color.textBlack));
    }

}
