/*
 * A GridView that shows one page of stickers and declares the callback used when a sticker is
 * picked. The two-argument constructor applies the keyboardViewStyle attribute as its default
 * style.
 */
package com.tormerio.inputmethod.uimodules.ui.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.tormerio.inputmethod.uimodules.ui.sticker.model.StickerEntry;
import com.keyboard.colorkeyboard.R;

/** This is a view that displays a single page of stickers. */
public final class StickerPageGridView extends GridView {

    /**
     * Callback that receives the StickerEntry the user chose.
     */
    public static interface StickerSelectionListener {
        void onStickerSelected(final StickerEntry sticker);
    }

    public StickerPageGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public StickerPageGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
