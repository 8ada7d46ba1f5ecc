package com.keyboard.colorkeyboard;

import android.content.Context;

public class ContextColors {

    /** The colour of a colour resource in the context's theme. */
    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }
}
