/*
 * On a MediaPlayer error, logs both codes, sets currentState and targetState to -1 and hides the
 * controller. It then passes the error to the outer listener if one is set, and returns true
 * whatever that listener answers.
 */
package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final MyVideoView view;

    VideoErrorListener(MyVideoView view) {
        this.view = view;
	}

    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(view.tag, "Error: " + what + "," + extra);
        view.currentState = -1;
        view.targetState = -1;
        if (view.mediaController != null)
            view.mediaController.hide();
        if ((view.onErrorListener != null) && (view.onErrorListener.onError(view.mediaPlayer, what, extra))) {

        }
        return true;
	}
}
