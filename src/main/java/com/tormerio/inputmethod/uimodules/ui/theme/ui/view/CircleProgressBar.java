/*
 * Draws a circular progress indicator: a full ring in the background paint, then an arc in the
 * progress paint that starts at startAngle and sweeps in proportion to progress over max. The view
 * measures itself as a square and computes the drawing rectangle in onMeasure. Setters update the
 * matching paint and redraw, and setters that affect geometry also request a new layout.
 * setProgressWithAnimation drives the same progress field through setProgress, so animated and
 * direct updates draw the same way.
 */
package com.tormerio.inputmethod.uimodules.ui.theme.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.keyboard.colorkeyboard.R;

public class CircleProgressBar extends View {
    private Paint backgroundPaint;
    private RectF bounds;
    private Paint.Cap cap;
    private int color;
    private int backgroundColor;
    private int max;
    private int min;
    private Paint progressPaint;
    private int startAngle;
    private float strokeWidth;

    /**
     * Progress is kept as a float so the animator can move it smoothly between whole values.
     */
    private float progress;

    public CircleProgressBar(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        this.strokeWidth = 4.0f;
        this.progress = 0.0f;
        this.min = 0;
        this.max = 100;
        // Canvas angles are measured clockwise from the 3 o'clock position, so -90 starts the arc
        // at 12 o'clock.
        this.startAngle = -90;
        this.color = Color.DKGRAY;
        this.backgroundColor = Color.LTGRAY;
        this.cap = Paint.Cap.ROUND;
        this.bounds = new RectF();

        // An absent attribute keeps the default set above.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CircleProgressBar, 0, 0);
        try {
            strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_progressStrokeWidth, strokeWidth);
            progress = typedArray.getFloat(R.styleable.CircleProgressBar_progressValue, progress);
            color = typedArray.getInt(R.styleable.CircleProgressBar_progressColor, Color.DKGRAY);
            backgroundColor = typedArray.getInt(R.styleable.CircleProgressBar_progressBackgroundColor, Color.LTGRAY);
            min = typedArray.getInt(R.styleable.CircleProgressBar_progressMin, min);
            max = typedArray.getInt(R.styleable.CircleProgressBar_progressMax, max);
        } finally {
            typedArray.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(cap);
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The oval inside square bounds is a circle, the full background track.
        canvas.drawOval(bounds, backgroundPaint);
        // For example, progress 25 with max 100 gives 25 * 360 / 100 = 90 degrees, a quarter arc
        // from 12 to 3 o'clock; min does not enter the sum, and a max of 0 makes the float
        // division infinite.
        float sweepAngle = progress * 360.0F / max;
        canvas.drawArc(bounds, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Takes the smaller side so the view is square, for example 200 by 150 measures as 150 by
        // 150.
        size = Math.min(size, height);
        setMeasuredDimension(size, size);
        // The stroke is centred on the path, so insetting by half the stroke keeps it inside the
        // view; with size 100, stroke 4 and no padding the rectangle runs from 2 to 98. Since the
        // rectangle is only recomputed here, a stroke change needs a new layout, as setStrokeWidth
        // requests.
        bounds.set(0.0f + strokeWidth / 2.0f + getPaddingLeft(), 0.0f + strokeWidth / 2.0f + getPaddingTop(), size - strokeWidth / 2.0f - getPaddingRight(), size - strokeWidth / 2.0f - getPaddingBottom());
    }

    public void setCap(final Paint.Cap cap) {
        this.cap = cap;
        // Only the progress arc takes the cap; the background ring is a closed oval with no ends.
        progressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setColor(final int color) {
        this.color = color;
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setMax(final int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(final int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(final float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(final float progress) {
        // ObjectAnimator resolves "progress" to setProgress(float) and, with only an end value
        // given, reads the start from getProgress; it then eases toward the target over 1.5
        // seconds.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
        objectAnimator.setDuration(1500L);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    public void setStrokeWidth(final float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        requestLayout();
    }
}
