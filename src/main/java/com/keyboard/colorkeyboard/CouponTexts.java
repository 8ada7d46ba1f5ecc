package com.keyboard.colorkeyboard;

import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

/**
 * A coupon type's texts, the strings named after the type: type "x" has x_title and x_subtitle.
 */
public class CouponTexts {

    public static String getTitle(String type) {
        return getText(type + "_title");
    }

    public static String getSubtitle(String type) {
        return getText(type + "_subtitle");
    }

    private static String getText(String name) {
        Context context = AppContextHolder.getContext();
        return context.getString(ResourceLookup.getIdentifier(context, name, "string"));
    }
}
