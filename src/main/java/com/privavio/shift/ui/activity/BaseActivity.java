package com.privavio.shift.ui.activity;

import android.app.Activity;

/**
 * Common base of the screens. The full-screen look comes from the application theme.
 */
public class BaseActivity extends Activity {
}
