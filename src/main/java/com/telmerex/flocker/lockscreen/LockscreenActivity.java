package com.telmerex.flocker.lockscreen;

import android.app.Activity;

/**
 * The lock screen itself (type of AppConfig.lockscreenActivity).
 */
public class LockscreenActivity extends Activity {
}
