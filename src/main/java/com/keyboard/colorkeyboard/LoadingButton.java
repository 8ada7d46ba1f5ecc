package com.keyboard.colorkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A button that shows its icon normally and a progress bar while loading. Each subclass inflates
 * its content and sets iconView and progressBar in inflateContent, which the constructors call.
 */
public abstract class LoadingButton extends FrameLayout {

    protected View iconView;
    protected View progressBar;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContent(context);
    }

    public abstract void inflateContent(Context context);

    public void setUIState(boolean isLoading) {
        iconView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    public String getLoadingText() {
        return getContext().getString(R.string.loading_button_loading_text);
    }

    public String getNormalText() {
        return getContext().getString(R.string.loading_button_normal_text);
    }
}
