/*
 * Draws StickerCategoryPageIndicatorView on a bitmap-backed canvas and reads the drawn rectangle
 * back from Robolectric's canvas history. The page count, current page and offset set where the
 * rectangle falls. The foreground colour paints the rectangle and the background colour becomes a
 * ColorDrawable. Zero colours fall back to two translucent whites, and a single page draws no
 * rectangle.
 */
package com.tormerio.inputmethod.uimodules.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class StickerCategoryPageIndicatorViewTest {

    private final StickerCategoryPageIndicatorView indicator = new StickerCategoryPageIndicatorView(
            RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());

    /**
     * Measures and lays out at exactly 300 by 10 so page widths are fixed, then draws on a canvas
     * whose shadow records each rectangle.
     */
    private ShadowCanvas draw() {
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 300, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 10, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void drawsTheCurrentPageShiftedByItsOffset() {
        indicator.setIndicatorColors(Color.RED, Color.BLUE);
        // With 3 pages, each is 300 / 3 = 100 px wide; page 1 starts at 100 and the 0.5 offset
        // adds 50, giving the 150 to 250 span checked below.
        indicator.setPageProgress(3, 1, 0.5f);

        ShadowCanvas.RectPaintHistoryEvent rect = draw().getLastDrawnRect();
        assertEquals(150f, rect.left, 0f);
        assertEquals(250f, rect.right, 0f);
        assertEquals(0f, rect.top, 0f);
        assertEquals(10f, rect.bottom, 0f);
        assertEquals(Color.RED, rect.paint.getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) indicator.getBackground()).getColor());
    }

    @Test
    public void zeroColoursFallBackToTranslucentWhite() {
        // Zero for both colours gives the translucent-white fallbacks checked below.
        indicator.setIndicatorColors(0, 0);
        indicator.setPageProgress(2, 0, 0f);

        assertEquals(0xBBFFFFFF, draw().getLastDrawnRect().paint.getColor());
        assertEquals(0x33FFFFFF, ((ColorDrawable) indicator.getBackground()).getColor());
    }

    @Test
    public void onePageDrawsNoIndicator() {
        indicator.setPageProgress(1, 0, 0f);
        // With one page no rectangle is drawn at all, so the paint history count is zero.
        assertEquals(0, draw().getRectPaintHistoryCount());
    }
}
