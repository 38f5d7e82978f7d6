package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final MyVideoView view;

    VideoCompletionListener(MyVideoView paramVideoView) {
        view = paramVideoView;
	}

    /**
     * targetState 5 stops surfaceChanged from restarting playback. The controller hides before the
     * client is told.
     */
    public final void onCompletion(MediaPlayer paramMediaPlayer) {
        view.currentState = 5;
        view.targetState = 5;
        if (view.mediaController != null)
            view.mediaController.hide();
        if (view.onCompletionListener != null)
            view.onCompletionListener.onCompletion(view.mediaPlayer);
	}
}
