/*
 * Static helpers over the system AudioManager, fetched from the given context on each call: they
 * read the ringer mode and read or set the music stream volume.
 */
package com.brilezo.lock.audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioVolume {

    public static int getRingerMode(final Context context) {
        final AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * Scales the stream maximum by volume, which is capped at 1, and clamps a negative result to
     * 0; e.g. maximum 15 at 0.5 gives 7 after truncation. The system volume UI is shown.
     */
    public static void setMusicVolume(final Context context, float volume) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int index;
        if (volume > 1) {
            volume = 1;
        }
        index = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        index = (int) (index * volume);
        if (index < 0) {
            index = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
    }

    public static int getMusicVolume(final Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

}
