/*
 * Builds scenes through the scene loader and checks two object kinds under Robolectric. One is a
 * tilt group of type 9604 that shifts its members from an accelerometer reading. The other is a
 * rain object of type 9610 whose drops respawn while frames are drawn. The first test uses the
 * bundled scene 179 and a shadow accelerometer. The second writes scene 5 to external storage and
 * drives a GlRenderer frame by frame, reading the quads that RecordingGL10 records.
 */
package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.object.element.GravitationObject;
import com.brilezo.lock.object.element.LockObject;
import com.gl.view.GlRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

import opengl.standin.RecordingGL10;

/** Scene objects that the scene loader builds: tilt parallax and rain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SceneObjectsTest {

    @Test
    public void tiltMovesTheGroupAndASecondSetSceneTakesTheNewPlaces() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the scene starts, ahead of the event sent below.
        sensors.addSensor(accelerometer);
        // The bundled default scene: its tilt group moves the seed by tilt / 10 * 40 px.
        Scene scene = new Scene(179);
        scene.load();
        scene.start();
        LockObject seed = scene.findObject(9601, 2);
        float x0 = seed.getX();
        float y0 = seed.getY();

        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {5f, 2.5f, 9f}).build());
        // After seven updates the seed sits at the full offset: x moves by 5 / 10 * 40 = 20, and y
        // by 2.5 / 10 * 40 = 10, in the negative direction.
        for (int i = 0; i < 7; i++) {
            scene.update();
        }
        assertEquals(x0 + 20, seed.getX(), 1e-3f);
        assertEquals(y0 - 10, seed.getY(), 1e-3f);

        // The seed stands elsewhere when the group looks its objects up again: that is its origin.
        seed.setX(100);
        seed.setY(200);
        GravitationObject tilt = (GravitationObject) scene.findObject(9604, 3);
        // setScene followed by onStart makes the group look its objects up again. It takes 100,
        // 200 as the new origin and applies the same +20 and -10, giving 120, 190.
        tilt.setScene(scene);
        tilt.onStart();
        assertEquals(120, seed.getX(), 1e-3f);
        assertEquals(190, seed.getY(), 1e-3f);
        scene.dispose();
    }

    @Test
    public void respawnedRainDropsKeepTheirSize() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Scene5");
        new File(dir, "SCRIPT").mkdirs();
        new File(dir, "IMAGE").mkdirs();
        FileWriter list = new FileWriter(new File(dir, "SCRIPT/objects.txt"));
        // 20 drops over the bottom 80 px of the screen, falling fast.
        list.write("9610 1 0 0 750 IMAGE/drop.png 20 40 4 0\n");
        list.close();
        FileOutputStream png = new FileOutputStream(new File(dir, "IMAGE/drop.png"));
        // Each drop image is 4 px wide, which bounds the quad width checked below.
        Bitmap.createBitmap(4, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();

        GlRenderer renderer = new GlRenderer(720, 1280);
        Scene scene = new Scene(5);
        renderer.setScene(scene);
        RecordingGL10 gl = new RecordingGL10();
        // Surface creation and size reach the renderer before the first frame, as in the normal
        // lifecycle.
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 720, 1280);
        // Each frame draws every live drop, then restarts those that fell out and faded.
        for (int i = 0; i < 40; i++) {
            renderer.onDrawFrame(gl.gl);
        }
        List<RecordingGL10.Call> quads = gl.calls("glVertexPointer");
        // More than 400 quads over 40 frames means drops keep being drawn, averaging above 10 a
        // frame.
        assertTrue(quads.size() > 20 * 20);
        for (RecordingGL10.Call quad : quads) {
            float[] c = (float[]) quad.args[3];
            // Elements 4 and 0 are taken as the x of two corners. A respawned drop must not grow
            // wider than 4 px times AppConfig.scaleX.
            assertTrue(c[4] - c[0] <= 4 * AppConfig.scaleX + 1e-3f);
        }
        scene.dispose();
        // One more frame is drawn after dispose to show the renderer copes with the disposed
        // scene.
        renderer.onDrawFrame(gl.gl);
    }
}
