/*
 * Ties the SurfaceHolder's lifecycle to MyVideoView. Creation stores the holder and opens the
 * video, a size change records the surface size and may start playback, and destruction clears the
 * holder, hides the controller and releases the player.
 */
package com.telmerex.flocker.settings.widget;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
	final MyVideoView view;

    VideoSurfaceCallback(MyVideoView view) {
        this.view = view;
	}

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        view.surfaceWidth = width;
        view.surfaceHeight = height;
        int startRequested;
        // Playback starts here only when targetState is 3, a player exists and the surface size
        // equals the video size, with any pending seek run first. Otherwise only the size is
        // stored.
        if (view.targetState == 3) {
            startRequested = 1;
            boolean sizeMatches = false;
            if (view.videoWidth == width) {
                sizeMatches = false;
                if (view.videoHeight == height)
                    sizeMatches = true;
            }
            if ((view.mediaPlayer != null) && (startRequested != 0) && (sizeMatches)) {
                if (view.seekWhenPrepared != 0)
                    view.seekTo(view.seekWhenPrepared);
                view.start();
            }
            return;
        }
	}

    /**
     * The holder must be stored before openVideo runs.
     */
    public final void surfaceCreated(SurfaceHolder holder) {
        view.surfaceHolder = holder;
        MyVideoView.openVideo(view);
	}

    /**
     * The holder is cleared and the controller hidden before release runs.
     */
    public final void surfaceDestroyed(SurfaceHolder holder) {
        view.surfaceHolder = null;
        if (view.mediaController != null)
            view.mediaController.hide();
        MyVideoView.release(view);
	}
}
