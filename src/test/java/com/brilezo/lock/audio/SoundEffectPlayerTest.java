/*
 * Checks that SoundEffectPlayer loads effects from a scene's SOUND folder under Config.sceneDir
 * and plays them through its SoundPool. The tests reach that pool by reflection and inspect it
 * through Robolectric's shadow. setUp creates the one real effect file, tap.ogg in scene 179,
 * before each test. The second test also asks for a name that has no file and expects nothing to
 * play.
 */
package com.brilezo.lock.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Environment;

import com.telmerex.flocker.common.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectPlayerTest {
    private String tap;

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted before the scene folder is created and later
        // read by the player.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Config.sceneDir + "179/SOUND");
        dir.mkdirs();
        File file = new File(dir, "tap.ogg");
        file.createNewFile();
        tap = file.getAbsolutePath();
    }

    /**
     * Reads the private field by its name "soundPool", so renaming that field in SoundEffectPlayer
     * breaks both tests.
     */
    private static ShadowSoundPool pool(SoundEffectPlayer player) {
        return shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
    }

    @Test
    public void loadsASceneEffectAndPlaysIt() {
        SoundEffectPlayer player = new SoundEffectPlayer(true, "SOUND");
        // The index passed to playSound refers to the order of these names, so 0 is tap.ogg.
        player.loadSounds(179, new String[] {"tap.ogg"});
        player.playSound(0);
        assertTrue(pool(player).wasPathPlayed(tap));
    }

    @Test
    public void aMissingEffectLeavesThePlayerUnloaded() {
        SoundEffectPlayer player = new SoundEffectPlayer(true, "SOUND");
        player.loadSounds(179, new String[] {"tap.ogg", "gone.ogg"});
        player.playSound(0);
        // Even the file that exists must not play when any requested name lacks a file, so loading
        // behaves as all or nothing.
        assertFalse(pool(player).wasPathPlayed(tap));
    }
}
