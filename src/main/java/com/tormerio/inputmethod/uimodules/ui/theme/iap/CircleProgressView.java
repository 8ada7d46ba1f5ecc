/*
 * Wraps a layout containing a circle view in a LinearLayout so it can be placed in XML. The
 * constructor inflates the layout as a child, and the child is then looked up once inflation
 * finishes.
 */
package com.tormerio.inputmethod.uimodules.ui.theme.iap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.keyboard.colorkeyboard.R;

/**
 * Custom view for round quantity change.
 */
public class CircleProgressView extends LinearLayout {

    private View circle;

    /**
     * Called when the view is inflated from XML; passes a default style of 0.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with a null parent means the layout's root layout_ attributes are not applied,
        // and the result must then be added manually.
        View childView = LayoutInflater.from(context).inflate(R.layout.circle_progress_view, null);
        addView(childView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child added in the constructor already exists here, so the lookup searches inside
        // it.
        circle = findViewById(R.id.circle);
    }
}
