/*
 * Draws a grey 12-pixel ring and a light-grey arc from the top sweeping progress/100 of a turn (50
 * gives 180 degrees); animated changes report each step to the listener with fromUser false.
 */
package com.jackandphantom.circularprogressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circular progress bar library, which no registry here serves: a ring in the
 * background colour with the arc of its progress (0 to 100) in the foreground colour.
 */
public class CircleProgressbar extends View {

    public interface OnProgressbarChangeListener {
        void onProgressChanged(CircleProgressbar circleProgressbar, float progress, boolean fromUser);

        void onStartTracking(CircleProgressbar circleProgressbar);

        void onStopTracking(CircleProgressbar circleProgressbar);
    }

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private ValueAnimator animator;
    private OnProgressbarChangeListener listener;

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(12);
        backgroundPaint.setColor(Color.GRAY);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(12);
        foregroundPaint.setColor(Color.LTGRAY);
    }

    public void setOnProgressbarChangeListener(OnProgressbarChangeListener listener) {
        this.listener = listener;
    }

    public void setForegroundProgressColor(int color) {
        foregroundPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundProgressColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        if (animator != null) animator.cancel();
        this.progress = progress;
        invalidate();
    }

    /**
     * Animates from the current progress to the target, reporting each step, and reports the
     * target itself exactly once at the end.
     */
    public void setProgressWithAnimation(final float target, int duration) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Steps equal to the target are skipped so the target is reported once, at the
                // end, unless a later call cancels the animation first.
                if (value != target) changeProgress(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) changeProgress(target);
            }
        });
        animator.start();
    }

    private void changeProgress(float value) {
        progress = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, value, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = backgroundPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, backgroundPaint);
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, foregroundPaint);
    }
}
