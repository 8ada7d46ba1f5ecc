/*
 * Checks that a new CouponView starts with the dell background, and that setCouponViewType with
 * the shop type changes the background, title, subtitle text and colour, and logo together.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyboard.colorkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponViewTest {

    @Test
    public void typeSetsItsBackgroundTextsColourAndLogo() {
        Context context = RuntimeEnvironment.getApplication();
        CouponView coupon = new CouponView(context);
        // getCreatedFromResId names the resource the drawable was built from, so the check does
        // not depend on pixel content.
        assertEquals(R.drawable.type_award_coupon_dell_bg,
                shadowOf(coupon.getBackground()).getCreatedFromResId());

        coupon.setCouponViewType("type_award_coupon_shop");

        assertEquals(R.drawable.type_award_coupon_shop_bg,
                shadowOf(coupon.getBackground()).getCreatedFromResId());
        // The views are found by id after the type change, so these checks read the values the
        // shop type set.
        assertEquals("$5 off", ((TextView) coupon.findViewById(R.id.g3)).getText().toString());
        TextView subtitle = coupon.findViewById(R.id.g0);
        assertEquals("at the shop", subtitle.getText().toString());
        // getCurrentTextColor returns the resolved ARGB int, so the colour is compared as an
        // opaque int.
        assertEquals(0xFF2E7D32, subtitle.getCurrentTextColor());
        ImageView logo = coupon.findViewById(R.id.g1);
        assertEquals(R.drawable.type_award_coupon_shop_logo,
                shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
