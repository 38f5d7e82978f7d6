/*
 * Drives MusicPlayer against Robolectric's ShadowMediaPlayer, checking that it plays the user's
 * label and fades it out, waits for preparation before starting, builds a new player to replay
 * after completion, and stays quiet when the close-sound preference is on. Players are prepared
 * asynchronously, so each test idles the main looper past the preparation delay before expecting
 * playback.
 */
package com.brilezo.lock.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.prefs.DiyRms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private Application app;
    private String track;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "label.mp3");
        file.createNewFile();
        track = file.getAbsolutePath();
        // An empty file is enough because the shadow supplies the media info: 60 s long, ready 100
        // ms after preparation begins.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
    }

    /** Calls in a wrong state throw or report an error, as on a device. */
    private static void emulateDevice() {
        // The listener runs for every player created afterwards, including ones MusicPlayer builds
        // later, so each gets the same behavior.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    private static void idleMain(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheDiyLabelThenFadesItOut() throws Exception {
        new DiyRms(app).setLabel(track);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // 11 is the baseline: the loop below expects the fade to dip under it and the end to
        // restore it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        emulateDevice();
        MusicPlayer player = new MusicPlayer(true);
        // Only the label file has media info, so the test expects the stored label, not this asset
        // path, to be played.
        player.play("sound/bgm.mp3");
        idleMain(100);
        player.resume();
        MediaPlayer first = player.mediaPlayer;
        assertTrue(first.isPlaying());
        // Delta 0: the player's volume must equal the configured value exactly.
        assertEquals(AppConfig.musicVolume, shadowOf(first).getLeftVolume(), 0f);

        int lowest = 11;
        // At most 300 sleeps of 50 ms, about 15 s of real time, while the first player stays
        // started.
        for (int i = 0; i < 300 && shadowOf(first).getState() == ShadowMediaPlayer.State.STARTED; i++) {
            Thread.sleep(50);
            lowest = Math.min(lowest, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // Stopped, then left in the error state by seekTo on a stopped player, as on a device.
        assertEquals(ShadowMediaPlayer.State.ERROR, shadowOf(first).getState());
        assertTrue(lowest < 11);
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void resumeBeforePreparationEndsDoesNotStartYet() {
        emulateDevice();
        MusicPlayer player = new MusicPlayer(true);
        player.play(track);
        MediaPlayer first = player.mediaPlayer;
        player.resume();
        // 100 ms have not passed on the main looper, so preparation is still pending.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player.mediaPlayer).getState());
        // Once prepared, the same player starts: it is not rebuilt.
        idleMain(100);
        assertSame(first, player.mediaPlayer);
        assertTrue(first.isPlaying());
    }

    @Test
    public void afterCompletionResumeReplaysOnANewPlayer() {
        emulateDevice();
        MusicPlayer player = new MusicPlayer(true);
        player.play(track);
        idleMain(100);
        player.resume();
        MediaPlayer first = player.mediaPlayer;
        // Simulates the track reaching its end.
        shadowOf(first).invokeCompletionListener();

        player.resume();
        idleMain(100);
        assertNotSame(first, player.mediaPlayer);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void closeSoundPreferenceKeepsItQuiet() {
        // commit writes synchronously, so the preference is stored before the player is built; no
        // wrong-state emulation here.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("prefs_closesound_enabled", true).commit();
        MusicPlayer player = new MusicPlayer(true);
        player.play(track);
        idleMain(100);
        player.resume();
        assertFalse(player.mediaPlayer.isPlaying());
    }
}
