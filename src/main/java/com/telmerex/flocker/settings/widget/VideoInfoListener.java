/*
 * Passes info events on to the view's outer listener, if one is set, and returns true in every
 * case.
 */
package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;

final class VideoInfoListener implements MediaPlayer.OnInfoListener {
	final MyVideoView view;

    VideoInfoListener(MyVideoView view) {
        this.view = view;
	}

    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (view.onInfoListener != null)
            view.onInfoListener.onInfo(mp, what, extra);
        return true;
	}
}
