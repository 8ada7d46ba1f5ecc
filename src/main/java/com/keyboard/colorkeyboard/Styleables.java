package com.keyboard.colorkeyboard;

/** The styleable arrays that aapt makes, under the names the views read them by. */
public final class Styleables {

    public static final class Styleable {
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int[] TextViewOutline = R.styleable.TextViewOutline;
    }
}
