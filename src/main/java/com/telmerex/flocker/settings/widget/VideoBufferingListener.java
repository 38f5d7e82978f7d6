/*
 * Stores the latest buffering percentage reported by the player in the view's
 * currentBufferPercentage field.
 */
package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;

final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final MyVideoView view;

    VideoBufferingListener(MyVideoView view) {
        this.view = view;
	}

    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        view.currentBufferPercentage = percent;
    }
}
