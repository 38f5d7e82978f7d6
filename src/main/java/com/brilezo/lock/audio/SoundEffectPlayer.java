/*
 * Loads a list of short sound effects into a SoundPool and plays them by their position in that
 * list. loadSounds resolves each name to a path and loads it as a file from the full-package
 * directory or as an asset. Only a run that handles every name sets loaded, which playSound
 * requires; release unloads every sound and frees the pool.
 */
package com.brilezo.lock.audio;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.resource.path.ResourceNotFoundException;
import com.brilezo.lock.resource.path.SdcardException;
import com.brilezo.lock.resource.path.SoundPathResolver;

import java.io.IOException;

@SuppressLint("UseSparseArrays")
public final class SoundEffectPlayer {
	private boolean enabled;
	private boolean loaded;
	private SoundPool soundPool;
	/**
	 * List position to the SoundPool id returned by load.
	 */
	private SparseArray<Integer> soundIds;
	private String soundDir;

	public SoundEffectPlayer(boolean enabled, String soundDir) {
		this.enabled = enabled;
		this.soundDir = soundDir;
		// Up to 12 effects can play at once on the music stream.
		this.soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 100);
		this.soundIds = new SparseArray<Integer>();
		this.loaded = false;
	}

	public final void release() {
		this.loaded = false;
		try {
			for (int i = 0;; i++) {
				if (i >= this.soundIds.size()) {
					this.soundPool.release();
					return;
				}
				this.soundPool.unload(this.soundIds.valueAt(i).intValue());
			}
		}
		catch (final Exception e) {
		}
	}

	public final void playSound(final int index) {
		if (this.loaded) {
			// index must be a position that loadSounds stored.
			final int soundId = this.soundIds.get(index).intValue();
			if ((soundId >= 0) && (AppConfig.soundLevel > 0)) {
				this.soundPool.play(soundId, AppConfig.musicVolume, AppConfig.musicVolume, 0, 0, 1.0F);
			}
		}
	}

	public final void loadSounds(long key, String[] files) {
		if (files == null) {
			throw new NullPointerException("loadSoundFile files is null.");
		}
		// An asset that fails to open, or a resolver exception, returns at once without setting
		// loaded; sounds loaded before it stay in the pool.
		try {
			final int length = files.length;
			// indexOffset always equals i, so positions are appended in ascending order, as
			// SparseArray.append expects.
			for (int i = 0, indexOffset = 0;; i++, indexOffset++) {
				if (i >= length) {
					this.loaded = true;
					return;
				}

				final String filePath;
				if (this.enabled) {
					filePath = SoundPathResolver.resolveKeyed(key, this.soundDir, files[i]);
				}
				else {
					filePath = SoundPathResolver.resolve(files[i]);
				}

				if (filePath.indexOf("/DockLock_Full/") > 0) {
					final int soundId = this.soundPool.load(filePath, 0);
					this.soundIds.append(indexOffset, Integer.valueOf(soundId));
				} else {
					try {
						final int soundId = this.soundPool.load(AppConfig.appContext.getAssets().openFd(filePath), 0);
						this.soundIds.append(indexOffset, Integer.valueOf(soundId));
					} catch (IOException e) {
						return;
					}
				}


			}
		}
		catch (ResourceNotFoundException e) {
			return;
		} catch (SdcardException e) {
			return;
		}
	}
}
