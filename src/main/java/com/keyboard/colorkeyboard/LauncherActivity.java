package com.keyboard.colorkeyboard;

import android.app.Activity;

/**
 * The app's launcher activity, in its plainest form.
 */
public class LauncherActivity extends Activity {
}
