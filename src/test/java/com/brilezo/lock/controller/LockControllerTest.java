/*
 * Drives LockController from storage to screen. The test writes scene 7 to external storage as an
 * object list and one PNG, and stores 7 as the current scene id in shared preferences. It then
 * starts the controller, attaches a GlRenderer and initializes. The assertions follow one object
 * from its file position to its scaled position and then to the draw calls that RecordingGL10
 * records. Finally, switching to scene 179 must drop the objects at once, while the texture is
 * deleted only on the next drawn frame.
 */
package com.brilezo.lock.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.object.element.LockObject;
import com.brilezo.lock.scene.Scene;
import com.gl.view.GlRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

import opengl.standin.RecordingGL10;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockControllerTest {

    @Test
    public void loadsTheCurrentSceneFromStorageAndLetsItGoForAnother() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Scene7");
        new File(dir, "SCRIPT").mkdirs();
        new File(dir, "IMAGE").mkdirs();
        FileWriter list = new FileWriter(new File(dir, "SCRIPT/objects.txt"));
        // Two objects of type 9601 with ids 1 and 2, each with a position and an image path; only
        // a.png is written below, so the second object has no image.
        list.write("9601 1 0 10 20 IMAGE/a.png\n9601 2 1 0 0 IMAGE/missing.png\n");
        list.close();
        FileOutputStream png = new FileOutputStream(new File(dir, "IMAGE/a.png"));
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        ctx.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                .putInt("key_pref_current_scene_id", 7).commit();

        LockController controller = new LockController();
        controller.start();
        assertEquals(7, AppConfig.dockTop);
        GlRenderer renderer = new GlRenderer(720, 1280);
        controller.attach(renderer, null);
        controller.initialize();
        Scene scene = (Scene) renderer.getScene();
        LockObject a = scene.findObject(9601, 1);
        // File coordinates 10 and 20 come back as 15 and 32, so x is scaled by 1.5 and y by 1.6
        // under this screen configuration and the 720x1280 renderer.
        assertEquals(15, a.getX(), 1e-3f);
        assertEquals(32, a.getY(), 1e-3f);

        // Only the image that exists is drawn; the missing one leaves its object empty.
        RecordingGL10 gl = new RecordingGL10();
        renderer.onDrawFrame(gl.gl);
        assertEquals(1, gl.calls("glDrawArrays").size());

        // Another scene: the loaded one is let go and its texture deleted on the next frame.
        int texture = gl.calls("glDrawArrays").get(0).texture;
        controller.setSceneId(179);
        // The lookup fails right after setSceneId, before any frame is drawn.
        assertNull(scene.findObject(9601, 1));
        renderer.onDrawFrame(gl.gl);
        List<RecordingGL10.Call> deletes = gl.calls("glDeleteTextures");
        // Only the last glDeleteTextures call is checked; its second argument holds the int array
        // of texture names.
        assertArrayEquals(new int[] {texture}, (int[]) deletes.get(deletes.size() - 1).args[1]);
    }
}
