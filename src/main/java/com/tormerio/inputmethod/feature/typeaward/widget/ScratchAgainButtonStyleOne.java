/*
 * A LoadingButton variant with a yellow background whose single label switches between loading and
 * normal text. It fills the inherited iconView and progressBar fields from its own layout.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.keyboard.colorkeyboard.LoadingButton;
import com.keyboard.colorkeyboard.R;

public class ScratchAgainButtonStyleOne extends LoadingButton {

    private TextView buttonText;

    public ScratchAgainButtonStyleOne(Context context) {
        super(context);
    }

    public ScratchAgainButtonStyleOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratchAgainButtonStyleOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void inflateContent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kk, this, true);
        iconView = findViewById(R.id.a8l);
        progressBar = findViewById(R.id.a8m);
        buttonText = findViewById(R.id.a8n);

        setBackgroundResource(R.drawable.type_award_button_bg_scratch_yellow);
    }

    @Override
    public void setUIState(boolean isLoading) {
        super.setUIState(isLoading);
        // The base class updates its own parts first; this class then updates the label to match.
        buttonText.setText(isLoading ? getLoadingText() : getNormalText());
    }
}
