package com.telmerex.flocker.settings.widget;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
	final MyVideoView view;

    VideoSurfaceCallback(MyVideoView paramVideoView) {
        view = paramVideoView;
	}

    /**
     * Playback starts here only when a start is pending, a player exists and the surface matches
     * the video size; a pending seek is applied first.
     */
    public final void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {
        view.surfaceWidth = paramInt2;
        view.surfaceHeight = paramInt3;
        int i;
        if (view.targetState == 3) {
            i = 1;
            boolean bool = false;
            if (view.videoWidth == paramInt2) {
                bool = false;
                if (view.videoHeight == paramInt3)
                    bool = true;
            }
            if ((view.mediaPlayer != null) && (i != 0) && (bool)) {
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
    public final void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
        view.surfaceHolder = paramSurfaceHolder;
        MyVideoView.openVideo(view);
	}

    /**
     * The holder is cleared and the controller hidden before release runs.
     */
    public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
        view.surfaceHolder = null;
        if (view.mediaController != null)
            view.mediaController.hide();
        MyVideoView.release(view);
	}
}
