package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;

final class VideoInfoListener implements MediaPlayer.OnInfoListener {
	final MyVideoView view;

    VideoInfoListener(MyVideoView paramVideoView) {
        view = paramVideoView;
	}

    /**
     * Always reports the info as handled, with or without a client listener.
     */
    public final boolean onInfo(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2) {
        if (view.onInfoListener != null)
            view.onInfoListener.onInfo(paramMediaPlayer, paramInt1, paramInt2);
        return true;
	}
}
