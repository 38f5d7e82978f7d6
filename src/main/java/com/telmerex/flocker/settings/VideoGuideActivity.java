/*
 * Plays an intro video, then hands off to SingleVerGuideActivity. On the first run it instead
 * clears the first-run flag and launches the lock screen without starting the video. The close
 * button, back, a tap once playback has completed, or a resume after completion or after more than
 * 10 seconds of playback all lead to openSingleVerGuide. That method starts the next guide and
 * finishes this one. Each resume short of those cases sends message 1 to VideoGuideHandler after a
 * delay, and onPause removes it.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.widget.MyVideoView;

public class VideoGuideActivity extends BaseActivity implements View.OnClickListener {
    MyVideoView videoView;
    ImageView closeButton;

    /**
     * Set through markVideoCompleted. Once true, a tap on the video area or a return to the activity
     * moves on to the next guide.
     */
    boolean videoCompleted = false;

    /**
     * Playback position in milliseconds, saved in onPause. Past 10000 ms, e.g. 12000, onResume
     * skips to the next guide. resetLastPosition sets it back to 0.
     */
    int lastPosition = 0;

    /**
     * Receives message 1, which onResume sends and onPause removes. Its handling lives in
     * VideoGuideHandler.
     */
    private Handler handler = new VideoGuideHandler(this);

    /**
     * Both static helpers return the value they set, so a caller can use the assignment as an
     * expression.
     */
    static int resetLastPosition(VideoGuideActivity activity) {
        activity.lastPosition = 0;
        return 0;
    }

    static boolean markVideoCompleted(VideoGuideActivity activity) {
        activity.videoCompleted = true;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_guide);

        findViewById(R.id.flocker_window_layout).setOnClickListener(this);
        
        videoView = (MyVideoView) findViewById(R.id.video_view);
        videoView.setPreparedListener(new VideoPreparedListener(this));
        videoView.setCompletionListener(new VideoCompletionListener(this));

        closeButton = (ImageView) findViewById(R.id.video_guide_close);
        closeButton.setOnClickListener(this);

        // prefs_first_run defaults to true, so with no stored value the lock screen branch runs,
        // and later runs play the video.
        boolean isFirstRun = CachedPreferences.getSystemPreferences(VideoGuideActivity.this).getBoolean(
                "prefs_first_run", true);
        if (isFirstRun) {
            CachedPreferences.getSystemPreferences(VideoGuideActivity.this).edit().putBoolean(
                    "prefs_first_run", false).commit();
            LockscreenActivity.launch(FLockerApp.appContext);
        } else {
            videoView.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flocker_window_layout:
                // 点击视频区域只在播放完成后生效
                if (videoCompleted) {
                    break;
                }
                return;
            case R.id.video_guide_close:
                break;
            default:
                return;
        }
        // Reached only from the close button, or from a tap on the window after playback has
        // completed.
        openSingleVerGuide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openSingleVerGuide();
            // Back is consumed and moves on to the next guide instead of simply closing this
            // activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoCompleted) {
            openSingleVerGuide();
        } else if ( lastPosition > 10 * 1000 ) {
            openSingleVerGuide();
        } else if ( lastPosition >= 0 && handler != null ) {
            // With at most 10 seconds played, message 1 is sent after 500 ms.
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved before pausing, so onResume can decide whether enough was watched
        // to skip ahead.
        lastPosition = videoView.getCurrentPosition();

        if (handler != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            handler.removeMessages(1);
        }
    }

    public final void openSingleVerGuide() {
        Intent intent = new Intent(this, SingleVerGuideActivity.class);
        startActivity(intent);
        finish();
        // The transition override comes right after startActivity and finish, so the guide
        // animations replace the default ones.
        overridePendingTransition(R.anim.guide_in, R.anim.guide_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            // Releases the player whenever the activity stops, not only when it is destroyed.
            videoView.release();
        }
    }

}
