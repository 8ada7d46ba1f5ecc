/*
 * Checks the two paint states of TextViewOutline: the outline state it is left in after measuring
 * and the fill state it is left in after a draw. In the outline state the text is stroked in the
 * outline colour at the outline size with no shadow. After a draw, the paint is back to fill with
 * the XML text colour and shadow. The test can only see the state the view holds when measure or
 * draw returns.
 */
package com.tormerio.inputmethod.uimodules.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.keyboard.colorkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewOutlineTest {

    @Test
    public void drawsTheOutlineThenTheFillWithItsShadow() {
        TextViewOutline view = new TextViewOutline(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(android.R.attr.textColor, "#ff0000ff")
                        .addAttribute(android.R.attr.shadowColor, "#ff00ff00")
                        .addAttribute(android.R.attr.shadowDx, "2")
                        .addAttribute(android.R.attr.shadowDy, "3")
                        .addAttribute(android.R.attr.shadowRadius, "4")
                        .addAttribute(R.attr.outlineColor, "#ffff0000")
                        .addAttribute(R.attr.outlineSize, "5px")
                        .build());
        view.setText("Aa");

        // Measuring puts the paint in the outline state.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // Stroke width 5 comes from outlineSize 5px and the colour from outlineColor, and shadow
        // radius 0 means the outline pass draws no shadow.
        assertEquals(Paint.Style.STROKE, view.getPaint().getStyle());
        assertEquals(5f, view.getPaint().getStrokeWidth(), 0f);
        assertEquals(0xffff0000, view.getCurrentTextColor());
        assertEquals(0f, view.getShadowRadius(), 0f);

        // A draw ends with the fill pass: the XML text colour and shadow.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // Every value checked from here matches the XML, so the draw restores them after the
        // outline pass.
        assertEquals(Paint.Style.FILL, view.getPaint().getStyle());
        assertEquals(0xff0000ff, view.getCurrentTextColor());
        assertEquals(0xff00ff00, view.getShadowColor());
        assertEquals(2f, view.getShadowDx(), 0f);
        assertEquals(3f, view.getShadowDy(), 0f);
        assertEquals(4f, view.getShadowRadius(), 0f);
    }
}
