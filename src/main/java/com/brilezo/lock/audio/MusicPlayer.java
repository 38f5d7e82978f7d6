/*
 * Plays one music track from a cached file, a file path or an app asset through a MediaPlayer that
 * is prepared asynchronously. play builds the player and starts preparing it. resume starts it
 * when the global sound settings allow; if preparation has not finished, resume sets pendingStart
 * and onPrepared does the start. stop, release and reset tear the player down or rebuild it. The
 * prepared and pendingStart flags are also cleared by MusicCompletionListener, and FadeOutTask
 * reads them. Starting the cached track schedules a fade-out on a shared pool.
 */
package com.brilezo.lock.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.prefs.DiyRms;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.CachedPreferences;

import java.io.File;

public final class MusicPlayer implements MediaPlayer.OnPreparedListener {
	/**
	 * When set, play looks up a cached path through DiyRms and opens every path as a file rather
	 * than an asset.
	 */
	private boolean cacheEnabled;
	MediaPlayer mediaPlayer;
	/**
	 * A start requested before preparation finished; onPrepared acts on it and clears it.
	 */
	boolean pendingStart;
	boolean prepared;
	/** True from play's prepareAsync until onPrepared, or until reset drops that player. */
	private boolean preparing;
	private String currentPath;
	/**
	 * True only when play picked the cached file; only then does a start schedule the fade-out.
	 */
	private boolean playingCache;
	/**
	 * Consecutive exceptions in resume; each of the first 30 rebuilds the player, and later ones
	 * only log.
	 */
	private int retryCount = 0;
	boolean fadeCancelled;

	public MusicPlayer() {
	}

	public MusicPlayer(final boolean enabled) {
		this.cacheEnabled = enabled;
	}

	/**
	 * Hands the current player to a FadeOutTask with a 2500 ms delay, creating the shared fade
	 * pool on first use.
	 */
	private void startFadeOut() {
		final Event event = new Event();
		event.payload = this.mediaPlayer;
		event.startTime = System.currentTimeMillis();
		event.duration = 2500;
		if (AppConfig.fadeScheduler == null) {
			AppConfig.fadeScheduler = new TaskPool(1, 6);
		}
		AppConfig.fadeScheduler.schedule(event, null, new FadeOutTask(this));
	}

	/**
	 * Detaching the listeners before release keeps callbacks from the old player away from this
	 * object. Clearing preparing keeps resume from waiting on an onPrepared that will never come.
	 * With no path yet, play leaves mediaPlayer null.
	 */
	public final void reset() {
		try {
			if (this.mediaPlayer != null) {
				if (this.mediaPlayer.isPlaying()) {
					this.mediaPlayer.stop();
				}
				this.mediaPlayer.setOnCompletionListener(null);
				this.mediaPlayer.setOnPreparedListener(null);
				this.mediaPlayer.reset();
				this.mediaPlayer.release();
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		this.mediaPlayer = null;
		this.preparing = false;
		play(this.currentPath);
	}

	public final void play(final String path) {
		if (path != null) {
			try {
				this.currentPath = path;
				String filePath = path;

				if (cacheEnabled) {
					this.playingCache = false;

					final DiyRms diyRms = new DiyRms();
					final String cachedPathKey = diyRms.getLabel();
					diyRms.release();

					if (!TextUtils.isEmpty(cachedPathKey) && new File(cachedPathKey).exists()) {
						filePath = cachedPathKey;
						this.playingCache = true;
					}
				}

				this.mediaPlayer = new MediaPlayer();
				this.mediaPlayer.reset();
				this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				// Paths containing the full-package directory after position 0, and every path
				// while caching is on, open as files; the rest are asset names.
				if ((filePath.indexOf("/DockLock_Full/") > 0) || cacheEnabled) {
					this.mediaPlayer.setDataSource(new File(filePath).getAbsolutePath());
				} else {
					final AssetFileDescriptor fd = AppConfig.appContext.getAssets().openFd(filePath);
					this.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

				}
				this.mediaPlayer.setOnCompletionListener(new MusicCompletionListener(this));
				this.mediaPlayer.prepareAsync();
				this.mediaPlayer.setOnPreparedListener(this);
				this.prepared = false;
				this.preparing = true;
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void resume() {
		try {
			if (this.mediaPlayer != null) {
				// Plays only if deep-night mode is off or the ringer is not silent, if AppUtils
				// reports unavailable or the close-sound setting is off, and if soundLevel is
				// nonzero.
				if (((!CachedPreferences.isDeepNightEnabled(FLockerApp.appContext)) || (!AppConfig.ringerSilent))
						&& ((!AppUtils.isAvailable()) || (!CachedPreferences.isCloseSoundEnabled(FLockerApp.appContext)))
						&& (AppConfig.soundLevel != 0)) {
					this.fadeCancelled = false;
					if (!this.mediaPlayer.isPlaying()) {

						if (!this.prepared) {
							// While play's preparation runs, the start is left to onPrepared. Else
							// the first call on an unprepared player starts preparation and leaves
							// the start to onPrepared. A repeated call starts directly.
							if (this.preparing) {
								this.pendingStart = true;
							} else if (!this.pendingStart) {
								this.pendingStart = true;
								
								this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								this.mediaPlayer.prepareAsync();
								this.mediaPlayer.setOnPreparedListener(this);

							}
							else {
								
								this.mediaPlayer.setVolume(AppConfig.musicVolume, AppConfig.musicVolume);
								this.mediaPlayer.seekTo(0);
								this.mediaPlayer.start();
							}
						}
						else {
							
							this.mediaPlayer.setVolume(AppConfig.musicVolume, AppConfig.musicVolume);
							this.mediaPlayer.seekTo(0);
							this.mediaPlayer.start();
							// A start that did not take hold rebuilds the player with pendingStart
							// set, so the new player's onPrepared starts it.
							if (!this.mediaPlayer.isPlaying()) {
								this.pendingStart = true;
								this.reset();
							} else {
								
								if (this.cacheEnabled && this.playingCache) {
									
									this.startFadeOut();
								}
							}
						}
						this.retryCount = 0;
					}
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
			// A pass without exceptions sets the count back to 0, so only 30 failures in a row
			// stop the rebuilding.
			if ((this.currentPath != null) && (++this.retryCount <= 30)) {
				this.reset();
			}
		}
	}

	/**
	 * Only a playing player is stopped and reset; an idle prepared one keeps prepared true.
	 * Pending starts are always dropped.
	 */
	public final void stop() {
		try {
			if (this.mediaPlayer != null) {
				if (this.mediaPlayer.isPlaying()) {
					this.mediaPlayer.stop();
					this.mediaPlayer.reset();
					this.prepared = false;
				}
				this.retryCount = 0;
				this.pendingStart = false;
			}
		}
		catch (final IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		try {
			if (this.mediaPlayer != null) {
				this.stop();
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignored after release. Starts only when a start is pending and soundLevel is positive, and
	 * clears the request either way.
	 */
	@Override
	public final void onPrepared(final MediaPlayer mediaPlayer) {
		if (this.mediaPlayer != null) {
			this.prepared = true;
			this.preparing = false;
			if (this.pendingStart && (AppConfig.soundLevel > 0)) {
				this.mediaPlayer.setVolume(AppConfig.musicVolume, AppConfig.musicVolume);
				this.mediaPlayer.seekTo(0);
				this.mediaPlayer.start();
				
				if (this.cacheEnabled && this.playingCache) {
					this.startFadeOut();
				}
			}
			this.pendingStart = false;
		}
	}
}
