/*
 * Handles a prepared player for MyVideoView. It sets currentState to 2, updates the seek flags,
 * notifies the outer listener and enables the controller. It then records the video size, replays
 * any pending seek, and starts playback once targetState is 3 and the surface size matches.
 */
package com.telmerex.flocker.settings.widget;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final MyVideoView view;

    VideoPreparedListener(MyVideoView view) {
        this.view = view;
	}

    public final void onPrepared(MediaPlayer mp) {
        view.currentState = 2;
        view.canSeekBack = view.canSeekForward = MyVideoView.isInPlaybackState(view);
        if (view.onPreparedListener != null)
            view.onPreparedListener.onPrepared(view.mediaPlayer);
        if (view.mediaController != null)
            view.mediaController.setEnabled(true);
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        int seekPosition = view.seekWhenPrepared;
        if (seekPosition != 0)
            view.seekTo(seekPosition);
        // With no video size, the surface-size check is skipped, and playback starts at once if
        // targetState is 3.
        if ((view.videoWidth == 0) || (view.videoHeight == 0)) {
            if (view.targetState == 3)
                view.start();
            return;
        }

        view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
        // Until the surface matches the video size, starting is left to surfaceChanged.
        if ((view.surfaceWidth != view.videoWidth) || (view.surfaceHeight != view.videoHeight))
            return;

        if (view.targetState == 3) {
            view.start();
            if (view.mediaController == null)
                return;
            view.mediaController.show();
            return;
        }
        // When playback is not starting, the controller is shown with show(0) only if the player
        // is paused after a seek or past position 0.
        if ((view.isPlaying()) || ((seekPosition == 0) && (view.getCurrentPosition() <= 0)) || (view.mediaController == null))
            return;
        view.mediaController.show(0);
	}
}
