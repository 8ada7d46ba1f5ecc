/*
 * A coupon card view whose background, title, subtitle, subtitle colour and logo all come from a
 * single type string. The constructor inflates the layout and sets a default background. A later
 * setCouponViewType call swaps every part to match the given type.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyboard.colorkeyboard.CouponTexts;
import com.keyboard.colorkeyboard.R;
import com.keyboard.colorkeyboard.ResourceLookup;
import com.tormerio.app.framework.AppContextHolder;

public class CouponView extends ConstraintLayout {

    private TextView titleView;
    private TextView subtitleView;
    private ImageView logoView;

    public CouponView(Context context) {
        this(context, null);
    }

    public CouponView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ke, this, true);
        // This is only the starting background; setCouponViewType replaces it.
        setBackgroundResource(R.drawable.type_award_coupon_dell_bg);
        titleView = findViewById(R.id.g3);
        subtitleView = findViewById(R.id.g0);
        logoView = findViewById(R.id.g1);
    }

    public void setCouponViewType(String type) {
        // Resource names are built by suffixing the type, so type "abc" looks up drawable
        // "abc_bg", colour "abc_color" and drawable "abc_logo". Each of these must exist for every
        // type passed in. The title and subtitle text come from CouponTexts under the same key.
        setBackgroundResource(ResourceLookup.getIdentifier(AppContextHolder.getContext(), type + "_bg", "drawable"));
        titleView.setText(CouponTexts.getTitle(type));
        subtitleView.setText(CouponTexts.getSubtitle(type));
        subtitleView.setTextColor(ContextCompat.getColor(getContext(), ResourceLookup.getIdentifier(AppContextHolder.getContext(), type + "_color", "color")));
        logoView.setImageResource(ResourceLookup.getIdentifier(AppContextHolder.getContext(), type + "_logo", "drawable"));
    }

}
