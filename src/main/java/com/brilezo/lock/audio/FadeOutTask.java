/*
 * Fades the music stream down once an event's delay has elapsed, then stops and rewinds the
 * MediaPlayer carried in the event's payload. It polls its MusicPlayer's fadeCancelled and
 * prepared flags, so playback completion ends the fade early, and the finally block restores the
 * volume read at the start.
 */
package com.brilezo.lock.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;

final class FadeOutTask implements EventListener {
	final MusicPlayer owner;

	FadeOutTask(final MusicPlayer player) {
		this.owner = player;
	}

	@Override
	public final void onEvent(final Event event) {

		final AudioManager audioManager = (AudioManager)AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
		final int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		try {
			final long startTime = event.startTime;
			// Ten steps of a tenth of (volume − 1) bottom out at 1, not 0; e.g. volume 11 gives
			// step 1.0. Volume 0 would give a negative step, hence the clamp.
			float step = (originalVolume - 1) / 10.0F;
			if (step < 0) {
				step = 0;
			}
			float delta = 0;
			// Polls every 50 ms until duration has passed, then steps down every 200 ms through
			// the remaining 2000 ms, about ten steps.
			while (!this.owner.fadeCancelled && this.owner.prepared
					&& (System.currentTimeMillis() - startTime < event.duration + 2000)) {
				if (System.currentTimeMillis() - startTime >= event.duration) {
					delta += step;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume - (int) delta, 0);
					try {
						Thread.sleep(200L);
					}
					catch (final InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(50L);
					}
					catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				final MediaPlayer mediaPlayer = (MediaPlayer) event.payload;
				mediaPlayer.stop();
				mediaPlayer.seekTo(0);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		finally {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		}
	}
}
