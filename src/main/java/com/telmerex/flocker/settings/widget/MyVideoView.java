/*
 * Wraps one MediaPlayer in a small state machine. The surface callback supplies surfaceHolder and
 * calls openVideo, which builds a fresh player, attaches listeners that report back into this
 * view, and prepares the video asynchronously. start, pause and seekTo act on the player only in a
 * playback state; otherwise they just record targetState or seekWhenPrepared. release drops the
 * player and resets both states to idle.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.telmerex.flocker.R;

import java.io.IOException;

/**
 * A SurfaceView that plays the bundled guide video (res/raw/video_guide) with a MediaPlayer,
 * opened once its surface exists. States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 completed; targetState is the state asked for.
 */
public class MyVideoView extends SurfaceView {
    String tag = "MyVideoView";
    int currentState = 0;
    int targetState = 0;
    MediaPlayer mediaPlayer;
    MediaController mediaController;
    MediaPlayer.OnPreparedListener onPreparedListener;
    MediaPlayer.OnCompletionListener onCompletionListener;
    MediaPlayer.OnErrorListener onErrorListener;
    MediaPlayer.OnInfoListener onInfoListener;
    int currentBufferPercentage;
    boolean canSeekBack;
    boolean canSeekForward;
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;
    int seekWhenPrepared;
    SurfaceHolder surfaceHolder;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new VideoSurfaceCallback(this));
    }

    /**
     * These static bridges let the listener and callback classes reach the private methods.
     */
    static boolean isInPlaybackState(MyVideoView view) {
        return view.isInPlaybackState();
    }

    static void openVideo(MyVideoView view) {
        view.openVideo();
    }

    static void release(MyVideoView view) {
        view.release();
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    private boolean isInPlaybackState() {
        // Only states 2 through 5 count; error, idle and preparing are excluded, so no call
        // reaches an unprepared player.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    private void openVideo() {
        // There is nowhere to draw without a surface, so nothing opens until the surface callback
        // sets the holder.
        if (surfaceHolder == null) {
            return;
        }
        if (mediaPlayer != null) {
            // Any earlier player is released before it is replaced, so at most one player holds
            // the decoder.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
        mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangeListener(this));
        mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
        mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
        mediaPlayer.setOnInfoListener(new VideoInfoListener(this));
        mediaPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
        currentBufferPercentage = 0;
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse("android.resource://"
                    + getContext().getPackageName() + "/" + R.raw.video_guide));
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // prepareAsync returns at once, and the state stays preparing (1) until the player
            // reports it is ready.
            currentState = 1;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(tag, "Unable to open the guide video", e);
            // With currentState at -1, isInPlaybackState stays false, so later calls leave the
            // broken player alone.
            currentState = -1;
            targetState = -1;
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        // targetState is set even when the player is not ready, so a start asked for during
        // preparation is recorded.
        targetState = 3;
    }

    public void pause() {
        // isPlaying is checked too, so pausing a video that is not running leaves currentState
        // unchanged.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Returns 0 while the player is missing or not yet prepared.
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // A direct seek clears any position saved earlier.
            seekWhenPrepared = 0;
        } else {
            // Before preparation, the position is kept for later instead of calling the player.
            seekWhenPrepared = msec;
        }
    }

    /** Releases the player; playback starts again only after another start(). */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = 0;
        targetState = 0;
    }
}
