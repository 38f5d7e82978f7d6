/*
 * On a size change, reads the size back from the player rather than from the arguments. A zero
 * width or height is ignored; otherwise the holder is fixed to that size and a relayout is
 * requested.
 */
package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;

final class VideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final MyVideoView view;

	VideoSizeChangeListener(MyVideoView view) {
        this.view = view;
	}

	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        if ((view.videoWidth == 0) || (view.videoHeight == 0))
            return;
        view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
        view.requestLayout();
	}
}
