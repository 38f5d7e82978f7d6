package com.telmerex.flocker.settings;

import android.media.MediaPlayer;

/**
 * Marks the guide video as watched, so a tap on it or a return moves on.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoGuideActivity activity;

    VideoCompletionListener(VideoGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoGuideActivity.markVideoCompleted(activity);
    }
}
