/*
 * A FrameLayout container for a sticker page that adds no behaviour of its own. Both constructors
 * and onFinishInflate only pass through to the framework, and the two-argument constructor uses
 * default style 0.
 */
package com.tormerio.inputmethod.uimodules.ui.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StickerPageView extends FrameLayout {

    public StickerPageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerPageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

   
}
