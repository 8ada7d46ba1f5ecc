/*
 * TextView that, on its first draw, sets its line count to as many whole lines as fit its measured
 * height, and logs an analytics event instead of throwing when drawing fails.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;

public class NativeTextView extends TextView {

    private boolean linesComputed = false;

    public NativeTextView(Context context) {
        super(context);
    }

    public NativeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stays -1 on every draw after the first, so a later failure logs -1 as the line count.
        int lines = -1;
        try {
            if (!linesComputed) {
                lines = computeLines();
                linesComputed = true;
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            Analytics.logEvent("HSInterstitial_Error", "TextViewDraw", String.valueOf(lines) + " : " + getText());
        }
    }

    // Fits the number of lines to the measured height
    private int computeLines() {
        // Integer division drops a partial line: a measured height of 100 with a line height of 24
        // gives 4 lines.
        int lineCount = getMeasuredHeight() / getLineHeight();
        setLines(lineCount);
        return lineCount;
    }
}
