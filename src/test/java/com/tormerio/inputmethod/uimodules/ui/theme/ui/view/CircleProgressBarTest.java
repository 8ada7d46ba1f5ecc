/*
 * Builds CircleProgressBar from an attribute set and checks the values it reads, how it measures,
 * and what it draws. It measures as a square of the smaller offered side. Its ring is inset by
 * half the stroke width, and its sweep is progress over max times 360 degrees.
 * setProgressWithAnimation reaches its target within the waited time. A last test checks that
 * CircleProgressView inflates a CircleProgressBar under the circle id.
 */
package com.tormerio.inputmethod.uimodules.ui.theme.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.keyboard.colorkeyboard.R;
import com.tormerio.inputmethod.uimodules.ui.theme.iap.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Max 200, min 10, progress 50, an 8 px stroke, a green background ring and a red progress
     * arc, as the asserts below expect.
     */
    private CircleProgressBar fromXml() {
        return new CircleProgressBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressMax, "200")
                .addAttribute(R.attr.progressMin, "10")
                .addAttribute(R.attr.progressValue, "50")
                .addAttribute(R.attr.progressStrokeWidth, "8px")
                .addAttribute(R.attr.progressBackgroundColor, "#ff00ff00")
                .addAttribute(R.attr.progressColor, "#ffff0000")
                .build());
    }

    @Test
    public void readsItsAttributesAndDrawsTheSweepInASquare() {
        CircleProgressBar bar = fromXml();
        assertEquals(200, bar.getMax());
        assertEquals(10, bar.getMin());
        assertEquals(50f, bar.getProgress(), 0f);
        assertEquals(8f, bar.getStrokeWidth(), 0f);
        assertEquals(0xffff0000, bar.getColor());

        // Offered 120 by 100 exactly, the bar measures 100 by 100, so the smaller side is used for
        // both.
        bar.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(100, bar.getMeasuredWidth());
        assertEquals(100, bar.getMeasuredHeight());

        // The canvas matches the 100 px square so the drawn shapes can be read back from its
        // shadow's history.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        ShadowCanvas.OvalPaintHistoryEvent ring = shadow.getDrawnOval(0);
        // Half the 8 px stroke is inset on each side, so the ring runs from 4 to 100 - 4 = 96.
        assertEquals(4f, ring.oval.left, 0f);
        assertEquals(96f, ring.oval.right, 0f);
        assertEquals(0xff00ff00, ring.paint.getColor());
        ShadowCanvas.ArcPaintHistoryEvent arc = shadow.getDrawnArc(0);
        // -90 starts the arc at the top; the sweep is 50 / 200 * 360 = 90, so min 10 plays no part
        // in it.
        assertEquals(-90f, arc.startAngle, 0f);
        assertEquals(90f, arc.sweepAngle, 0f);
        assertEquals(0xffff0000, arc.paint.getColor());
    }

    @Test
    public void animatesToTheGivenProgress() {
        CircleProgressBar bar = fromXml();
        bar.setProgressWithAnimation(150f);
        // 1600 ms of looper time lets the animation finish, after which progress equals the target
        // exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(150f, bar.getProgress(), 0f);
    }

    @Test
    public void progressViewInflatesItsCircle() {
        CircleProgressView view = new CircleProgressView(context, Robolectric.buildAttributeSet().build());
        assertTrue(view.findViewById(R.id.circle) instanceof CircleProgressBar);
    }
}
