package com.tormerio.app.framework.activity;

import android.app.Activity;

/** The app's base screen, a plain Activity. */
public class BaseActivity extends Activity {
}
