/*
 * A LoadingButton variant like the style-one button, but with its own layout and a purple
 * background. It also swaps one label between loading and normal text.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.keyboard.colorkeyboard.LoadingButton;
import com.keyboard.colorkeyboard.R;

public class ScratchAgainButtonStyleTwo extends LoadingButton {

    private TextView buttonText;

    public ScratchAgainButtonStyleTwo(Context context) {
        super(context);
    }

    public ScratchAgainButtonStyleTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratchAgainButtonStyleTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the inherited iconView and progressBar from this layout, as well as the label that
     * setUIState later rewrites.
     */
    @Override
    public final void inflateContent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kl, this, true);
        iconView = findViewById(R.id.a8l);
        progressBar = findViewById(R.id.a8m);
        buttonText = findViewById(R.id.a8n);

        setBackgroundResource(R.drawable.type_award_button_bg_scratch_again_purple);
    }

    @Override
    public void setUIState(boolean isLoading) {
        super.setUIState(isLoading);
        // The label text comes from the base class's loading and normal strings.
        buttonText.setText(isLoading ? getLoadingText() : getNormalText());
    }
}
