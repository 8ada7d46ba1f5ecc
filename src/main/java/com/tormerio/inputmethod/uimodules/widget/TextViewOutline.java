/*
 * Renders outlined text by drawing each frame twice: first a stroked pass in the outline colour
 * with the shadow cleared, then a filled pass in the real text colour with the shadow restored.
 * Both passes share the view's single Paint and the superclass colour and shadow state, so onDraw
 * switches them between calls to super.onDraw. Fields hold the fill colour and shadow values
 * because the outline pass overwrites them on the view. Outline size, outline colour and shadow
 * come from XML attributes or the setters.
 */
package com.tormerio.inputmethod.uimodules.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.tormerio.feature.common.TypefacedTextView;
import com.keyboard.colorkeyboard.R;

public class TextViewOutline extends TypefacedTextView {
    private int outlineColor;
    private int outlineSize;
    private int textColor;

    /**
     * Shadow settings for the fill pass only, kept here because applyOutline clears the view's own
     * shadow; all stay 0 when no shadow attribute is given, and a radius of 0 draws no shadow.
     */
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    public TextViewOutline(Context context) {
        this(context, null);
    }

    public TextViewOutline(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setAttributes(attributeSet);
    }

    private void applyOutline() {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.outlineSize);
        // Calls super directly so the overridden setTextColor does not overwrite the stored fill
        // colour with the outline colour.
        super.setTextColor(this.outlineColor);
        super.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
    }

    private void setAttributes(AttributeSet attributeSet) {
        this.outlineSize = 0;
        this.outlineColor = 0;
        // Captures the text colour the superclass constructor applied as the fill colour to
        // restore after each outline pass.
        this.textColor = getCurrentTextColor();
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.TextViewOutline);
            if (typedArray.hasValue(R.styleable.TextViewOutline_outlineSize)) {
                // The dimension in pixels is truncated to an int, for example 2.6 becomes 2.
                this.outlineSize = (int) typedArray.getDimension(R.styleable.TextViewOutline_outlineSize, 0.0f);
            }
            if (typedArray.hasValue(R.styleable.TextViewOutline_outlineColor)) {
                this.outlineColor = typedArray.getColor(R.styleable.TextViewOutline_outlineColor, 0);
            }
            // All four shadow values are read together when any one is present, with 0 for the
            // others.
            if (typedArray.hasValue(R.styleable.TextViewOutline_android_shadowRadius) || typedArray.hasValue(R.styleable.TextViewOutline_android_shadowDx) || typedArray.hasValue(R.styleable.TextViewOutline_android_shadowDy) || typedArray.hasValue(R.styleable.TextViewOutline_android_shadowColor)) {
                this.shadowRadius = typedArray.getFloat(R.styleable.TextViewOutline_android_shadowRadius, 0.0f);
                this.shadowDx = typedArray.getFloat(R.styleable.TextViewOutline_android_shadowDx, 0.0f);
                this.shadowDy = typedArray.getFloat(R.styleable.TextViewOutline_android_shadowDy, 0.0f);
                this.shadowColor = typedArray.getColor(R.styleable.TextViewOutline_android_shadowColor, 0);
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the outline first, then the filled text with its shadow on top.
        applyOutline();
        // First pass: stroked glyphs in the outline colour.
        super.onDraw(canvas);
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);
        super.setTextColor(this.textColor);
        super.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies the outline paint state so measuring happens with the same paint settings as the
        // first draw pass.
        applyOutline();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOutlineColor(int outlineColor) {
        // Stored only; it takes effect at the next draw or measure pass.
        this.outlineColor = outlineColor;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        // Recorded so onDraw can restore this colour after each outline pass.
        this.textColor = textColor;
    }
}
