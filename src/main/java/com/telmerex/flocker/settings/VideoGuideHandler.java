package com.telmerex.flocker.settings;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 (sent by onResume) starts the guide video, or resumes it after a pause.
 */
final class VideoGuideHandler extends Handler {
    final VideoGuideActivity activity;

    VideoGuideHandler(VideoGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.videoView.start();
        }
    }
}
