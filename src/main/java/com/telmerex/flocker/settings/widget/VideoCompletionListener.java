/*
 * On playback completion, sets currentState and targetState to 5 and hides the controller. It then
 * forwards the event to the outer completion listener, passing the view's own player.
 */
package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final MyVideoView view;

    VideoCompletionListener(MyVideoView view) {
        this.view = view;
	}

    public final void onCompletion(MediaPlayer mp) {
        view.currentState = 5;
        view.targetState = 5;
        if (view.mediaController != null)
            view.mediaController.hide();
        if (view.onCompletionListener != null)
            view.onCompletionListener.onCompletion(view.mediaPlayer);
	}
}
