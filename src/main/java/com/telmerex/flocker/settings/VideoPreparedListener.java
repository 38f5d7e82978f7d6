package com.telmerex.flocker.settings;

import android.media.MediaPlayer;

/**
 * A newly prepared player continues from the position saved in onPause, which is then cleared.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoGuideActivity activity;

    VideoPreparedListener(VideoGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.videoView.seekTo(activity.lastPosition);
        VideoGuideActivity.resetLastPosition(activity);
    }
}
