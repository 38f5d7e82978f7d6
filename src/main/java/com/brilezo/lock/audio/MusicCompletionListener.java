/*
 * On playback completion, cancels any fade, marks the owner unprepared with no pending start, and
 * stops and resets its player, so the next resume must prepare it again.
 */
package com.brilezo.lock.audio;

import android.media.MediaPlayer;

final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
	final MusicPlayer owner;

	MusicCompletionListener(final MusicPlayer player) {
		this.owner = player;
	}

	@Override
	public final void onCompletion(final MediaPlayer mediaPlayer) {
		try {
			this.owner.fadeCancelled = true;
			this.owner.prepared = false;
			this.owner.pendingStart = false;
			if (this.owner.mediaPlayer != null) {
				this.owner.mediaPlayer.stop();
				this.owner.mediaPlayer.reset();
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
