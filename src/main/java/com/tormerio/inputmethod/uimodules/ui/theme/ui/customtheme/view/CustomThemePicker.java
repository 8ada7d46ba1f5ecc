/*
 * Inflates a layout holding a title text and a seek bar into this LinearLayout, and forwards the
 * seek bar's progress changes to at most one registered ProgressChangeListener as a plain int.
 * Callers set the title, the progress and the track drawable through this control. The forwarding
 * ignores whether the user made the change, so a setProgress call that changes the value also
 * reaches the listener.
 */
package com.tormerio.inputmethod.uimodules.ui.theme.ui.customtheme.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.keyboard.colorkeyboard.R;

public class CustomThemePicker extends LinearLayout {
    private TextView title;
    private SeekBar seekBar;
    private ProgressChangeListener listener;

    public CustomThemePicker(final Context context) {
        this(context, null);
    }

    public CustomThemePicker(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomThemePicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Passing true attaches the inflated children directly to this view, which the
        // findViewById calls below rely on.
        layoutInflater.inflate(R.layout.cv, this, true);
        title = findViewById(R.id.title);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // The listener is null until setOnSeekBarChangeListener is called, so changes
                // before then are dropped.
                if (CustomThemePicker.this.listener != null) {
                    CustomThemePicker.this.listener.onProgressChanged(progress);
                }
            }

            @Override
            public final void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
    }

    public int getSeekBarWidth() {
        // Usable track width excluding padding, for example width 300 with 20 padding on each side
        // gives 260; before layout the width is 0, so the result can be 0 or negative.
        return seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
    }

    public void setOnSeekBarChangeListener(final ProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(final int progress) {
        seekBar.setProgress(progress);
    }

    public void setProgressDrawable(final Drawable d) {
        // Copies the current drawable's bounds before the swap and applies them to the
        // replacement, so the new drawable fills the same rectangle as the old one.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(d);
        seekBar.getProgressDrawable().setBounds(bounds);
    }

    public void setTitle(final String text) {
        title.setText(text);
    }

    public interface ProgressChangeListener {
        void onProgressChanged(final int progress);
    }
}
