package com.keyboard.colorkeyboard;

import android.content.Context;

public class ResourceLookup {

    /** The id of the app's resource with this name and type, or 0 when there is none. */
    public static int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
