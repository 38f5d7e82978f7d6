/*
 * Tests the GL drawing of flash sprites, text and nine-patch textures with a recording GL10 that
 * logs each call together with the texture bound at the time. Sprite files are written into the
 * app's private files as "SPRITE.*", loaded through FlashSprite and drawn frame by frame by a
 * GlRenderer. Uploads, draws, vertex quads and deletes are then read back from the log. Texture
 * deletes show up only when a renderer frame runs, and ids left in GlRenderer.pendingDeleteIds are
 * cleared by hand where no renderer runs.
 */
package com.gl.flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Environment;

import com.brilezo.lock.config.AppConfig;
import com.gl.draw.GLSurfaceConfig;
import com.gl.draw.TextTexture;
import com.gl.ninepatch.BitmapSprite;
import com.gl.ninepatch.NinePatchSprite;
import com.gl.view.GlRenderer;
import com.gl.view.SceneRenderer;
import com.gl.view.TouchTracker;
import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import opengl.standin.RecordingGL10;

/**
 * At mdpi, 480×800 dp is 480×800 pixels, the same size the renderer is given below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FlashSpriteRenderTest {

	@Test
	public void loadedSpriteGetsItsTextureAndRendererDrawsItsFrames() throws Exception {
		// FLockerApp set the screen metrics at start: 480 wide, so sprites keep scale 1.
		final Context ctx = RuntimeEnvironment.getApplication();
		// FlashSprite finds these private files for the folder "SPRITE/": the image, the header
		// and part 0, which holds the frames.
		write(ctx, "SPRITE.img.sp", png(4, 2));
		write(ctx, "SPRITE.clock.bin", new byte[] {1});
		write(ctx, "SPRITE.clock_0.bin", twoFrames());

		final FlashSprite sprite = new FlashSprite(ctx, "SPRITE/", "clock.bin", 0, true);
		// The sprite loads with both frames, and its image reports the PNG's 4-pixel width.
		assertTrue(sprite.isLoaded());
		assertEquals(2, sprite.getFrameCount());
		final BitmapSprite image = sprite.getImages()[0];
		assertEquals(4, image.getBitmapWidth());

		GlRenderer renderer = new GlRenderer(480, 800);
		renderer.setScene(new SceneRenderer() {
			public void load() {
			}

			public void start() {
			}

			public void onTouch(TouchTracker touch) {
			}

			public void draw(GL10 gl, GLSurfaceConfig config) {
				sprite.draw(gl, config);
			}

			public void update() {
				sprite.advanceFrame();
			}

			public void dispose() {
			}
		});
		RecordingGL10 gl = new RecordingGL10();
		// The renderer gets the same 480×800 surface size.
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 480, 800);

		// First frame: the image, released after loading, is loaded again into a new texture.
		renderer.onDrawFrame(gl.gl);
		assertTrue(image.hasTexture());
		// glTexImage2D takes target, level, internal format, width and height in that order, so
		// args 3 and 4 are the 4×2 size of the image.
		List<RecordingGL10.Call> uploads = gl.calls("glTexImage2D");
		assertEquals(1, uploads.size());
		assertEquals(image.getTextureId(), uploads.get(0).texture);
		assertEquals(4, uploads.get(0).args[3]);
		assertEquals(2, uploads.get(0).args[4]);

		// Then frame 1 and, wrapping, frame 0 are drawn with that texture where each frame places it.
		renderer.onDrawFrame(gl.gl);
		renderer.onDrawFrame(gl.gl);
		// Three frames give two draws; the second one uses the uploaded texture.
		List<RecordingGL10.Call> draws = gl.calls("glDrawArrays");
		assertEquals(2, draws.size());
		assertEquals(image.getTextureId(), draws.get(1).texture);
		List<RecordingGL10.Call> quads = gl.calls("glVertexPointer");
		// args[3] of glVertexPointer is the vertex array. Frame 1 places the 4×2 image at (30,40),
		// so its corners span 30..34 by 40..42; frame 0 places it at (10,20).
		assertArrayEquals(new float[] {30, 40, 30, 42, 34, 40, 34, 42}, (float[]) quads.get(0).args[3], 1e-4f);
		assertArrayEquals(new float[] {10, 20, 10, 22, 14, 20, 14, 22}, (float[]) quads.get(1).args[3], 1e-4f);
		// Later frames reuse the texture, so the upload count stays at 1.
		assertEquals(1, gl.calls("glTexImage2D").size());

		// A copy shares the image; the texture goes only when its last holder is destroyed.
		final int texture = image.getTextureId();
		FlashSprite copy = new FlashSprite();
		copy.copyFrom(sprite);
		// Destroying the copy leaves the texture in place, because the image still has a holder.
		copy.destroy();
		assertTrue(image.hasTexture());
		sprite.destroy();
		// The delete shows up during the next frame, and only for this texture id.
		renderer.onDrawFrame(gl.gl);
		List<RecordingGL10.Call> deletes = gl.calls("glDeleteTextures");
		assertEquals(1, deletes.size());
		assertArrayEquals(new int[] {texture}, (int[]) deletes.get(0).args[1]);
	}

	@Test
	public void oldSpriteWithDensityMaskButNoFlagsFileLoads() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		write(ctx, "SPRITE.img.sp", png(4, 2));
		// One part; version 31, no flags, density mask 1 (ldpi), and no SPRITE.clock.xbin.
		write(ctx, "SPRITE.clock.bin", new byte[] {1, 0, 31, 0, 1, 0, 0, 0, 0});
		write(ctx, "SPRITE.clock_0.bin", twoFrames());
		assertTrue(new FlashSprite(ctx, "SPRITE/", "clock.bin", 0, true).isLoaded());
	}

	@Test
	public void spriteWhoseHeaderIsOnlyOnStorageStillReadsItsParts() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		write(ctx, "SPRITE.img.sp", png(4, 2));
		write(ctx, "SPRITE.clock_0.bin", twoFrames());
		// There is no SPRITE.clock.bin in private files; the header sits on external storage under
		// DockLock_Full/Scene plus AppConfig.dockTop, while part 0 still comes from private files.
		File header = new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Scene" + AppConfig.dockTop + "SPRITE/clock.bin");
		header.getParentFile().mkdirs();
		Files.write(header.toPath(), new byte[] {1});
		FlashSprite sprite = new FlashSprite(ctx, "SPRITE/", "clock.bin", 0, true);
		assertTrue(sprite.isLoaded());
		assertEquals(2, sprite.getFrameCount());
	}

	@Test
	public void textSetAfterDrawingIsUploadedOnTheNextDraw() {
		Paint paint = new Paint();
		TextTexture text = new TextTexture("a", paint);
		RecordingGL10 gl = new RecordingGL10();
		GLSurfaceConfig config = new GLSurfaceConfig();
		// The first draw uploads "a"; after setText, the next draw uploads again, with the new
		// width as the width argument of glTexImage2D.
		text.draw(gl.gl, config, 0, 0);
		text.setText("a longer line", paint);
		text.draw(gl.gl, config, 0, 0);
		List<RecordingGL10.Call> uploads = gl.calls("glTexImage2D");
		assertEquals(2, uploads.size());
		assertEquals(text.getWidth(), uploads.get(1).args[3]);
		GlRenderer.pendingDeleteIds.clear(); // the old text's texture, left for no renderer here
	}

	/**
	 * Native graphics decode the resource's real pixels and nine-patch data, which isNinePatch
	 * needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ninePatchDecodedAgainKeepsItsLayout() {
		NinePatchSprite frame = new NinePatchSprite("frame", R.drawable.diy_mask_frame);
		frame.setBitmap(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.diy_mask_frame));
		assertTrue(frame.isNinePatch());
		frame.layoutVertices(0, 0, 300, 200);
		// Cloned so the later comparison is against the values from before the refresh, not
		// against the same array.
		float[] corner = frame.tileVertices[frame.tileVertices.length - 1].clone();
		RecordingGL10 gl = new RecordingGL10();
		// The upload recycles the bitmap; the next draw, as after a lost context, decodes it again.
		frame.refreshTexture(gl.gl);
		frame.draw(gl.gl);
		assertEquals(2, gl.calls("glTexImage2D").size());
		// Delta 0: decoding again must give exactly the same vertices for the last tile.
		assertArrayEquals(corner, frame.tileVertices[frame.tileVertices.length - 1], 0);
	}

	/**
	 * Writes into the app's private files directory under the given name.
	 */
	private static void write(Context ctx, String name, byte[] data) throws Exception {
		FileOutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(data);
		out.close();
	}

	/**
	 * A blank, transparent w×h PNG; the tests check only its size.
	 */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	/** One image, one sequence "0" of two frames placing it at (10,20) and (30,40). */
	private static byte[] twoFrames() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeBoolean(false);
		out.writeShort(1);
		out.writeUTF("img.png");
		out.writeShort(0);
		out.writeInt(1);
		out.writeUTF("0");
		out.writeInt(0);
		out.writeInt(2);
		out.writeFloat(0);
		out.writeFloat(0);
		for (int f = 0; f < 2; f++) {
			// Frame 0 gives (10,20) and frame 1 gives (30,40).
			float tx = 10 + 20 * f, ty = 20 + 20 * f;
			out.writeInt(1);
			out.writeInt(8);
			for (float v : new float[] {tx, ty, 4, 2, 0, 1, 0, 0, 1, tx, ty, 1})
				out.writeFloat(v);
		}
		for (int f = 0; f < 2; f++) {
			out.writeInt(0);
			out.writeInt(0);
		}
		out.close();
		return bytes.toByteArray();
	}
}
