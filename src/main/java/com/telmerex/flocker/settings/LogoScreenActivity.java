package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.telmerex.flocker.R;

import java.util.Timer;

/**
 * Splash: shows the downloaded logo (LogoRms) while it is valid, ticking once a second, then
 * moves on to the launcher screen.
 */
public class LogoScreenActivity extends Activity {
    ImageView logoView;

    /** Ticks left; LogoScreenTimerTask moves on at 1. */
    int remainingTicks = 3;

    private final Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_screen);
        logoView = (ImageView) findViewById(R.id.logo_view);
        timer.schedule(new LogoScreenTimerTask(this), 0, 1000);
    }

    /** Called on the timer's thread. */
    void showLogo(Bitmap bitmap) {
        runOnUiThread(new LogoBitmapRunnable(this, bitmap));
    }

    /** Called on the timer's thread: stops the ticks and opens the launcher screen. */
    void finishLogo() {
        timer.cancel();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
