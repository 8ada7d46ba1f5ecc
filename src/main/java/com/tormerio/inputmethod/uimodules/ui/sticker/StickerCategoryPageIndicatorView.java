/*
 * Draws one filled bar that marks which sticker category page is visible. Callers pass the page
 * count, current page and swipe offset through setPageProgress, which stores them and triggers a
 * redraw.
 */
package com.tormerio.inputmethod.uimodules.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A view that draws the indicator for the current sticker category page. */
public class StickerCategoryPageIndicatorView extends View {
    private final Paint paint = new Paint();
    private int pageCount = 0, currentPage = 0;
    private float pageOffset = 0.0f;

    public StickerCategoryPageIndicatorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public StickerCategoryPageIndicatorView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setIndicatorColors(final int indicatorColor, final int indicatorBackgroundColor) {
        paint.setColor(indicatorColor);
        setBackgroundColor(indicatorBackgroundColor);
        // When the two colour ints sum to zero (for example, both 0), preset translucent colours
        // replace the supplied ones.
        if(indicatorColor + indicatorBackgroundColor == 0) {
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            setBackgroundColor(Color.parseColor("#33FFFFFF"));
        }
    }

    public void setPageProgress(final int pageCount, final int currentPage, final float pageOffset) {
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        this.pageOffset = pageOffset;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // With zero or one page no bar is drawn. This also keeps the division below from using a
        // pageCount of zero.
        if (pageCount <= 1) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        final float height = getHeight();
        final float width = getWidth() / (float) pageCount;
        // The bar starts (currentPage + pageOffset) segment widths from the left. For a view 300
        // px wide with 3 pages, page 1 and offset 0.5, the segment is 100 wide, left is 150 and
        // right is 250.
        final float left = currentPage * width + pageOffset * width;
        final float right = left + width;
        final float top = 0.0f;
        final float bottom = height;
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
