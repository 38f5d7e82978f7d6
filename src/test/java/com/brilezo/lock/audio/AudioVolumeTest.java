/*
 * Checks, on Robolectric's audio service, that AudioVolume sets music volume as a share of the
 * maximum, caps shares above one, and reads back the ringer mode.
 */
package com.brilezo.lock.audio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioVolumeTest {

    @Test
    public void setsMusicVolumeAsAShareOfTheMaximumAndReadsItBack() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Set on AudioManager so the last assertion shows getRingerMode reads it back.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        AudioVolume.setMusicVolume(context, 0.5f);
        // The cast truncates: a maximum of 15 gives 7.5, expected as 7.
        assertEquals((int) (max * 0.5f), AudioVolume.getMusicVolume(context));
        // Above 1 is capped at the maximum.
        AudioVolume.setMusicVolume(context, 3f);
        assertEquals(max, AudioVolume.getMusicVolume(context));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, AudioVolume.getRingerMode(context));
    }
}
