/*
 * Draws each GL frame: it clears the buffers, deletes textures that other threads queued in the
 * static lists, lets a GLSurfaceConfig set state, then draws and updates the current
 * SceneRenderer. currentGl and renderThreadId are published during onDrawFrame. A requestReload
 * from any thread makes the next frame with a scene call ResourceRegistry.reload. Without a scene,
 * idle frames are counted and the listener hears onIdleTimeout after 200; it also gets onFrameTick
 * after every frame.
 */
package com.gl.view;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;

import com.gl.draw.GLSurfaceConfig;
import com.gl.node.ResourceRegistry;
import com.gl.screen.GlScreen;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class GlRenderer implements GLSurfaceView.Renderer {
	private SceneRenderer scene;
	private FrameListener listener;
	private GLSurfaceConfig renderContext;
	/**
	 * Picks transparent black over opaque white for the draw colour and, at the next
	 * onSurfaceChanged, the clear colour.
	 */
	private boolean blank;
	public static GL10 currentGl = null;

	public static long renderThreadId = 0L;
	private static volatile boolean needsReload;
	public static Object lock = new Object();
	/**
	 * Callers queuing ids must synchronize on the list itself, as onDrawFrame locks each list, not
	 * lock.
	 */
	public static ArrayList<Integer> pendingDeleteIds = new ArrayList();
	public static ArrayList<int[]> pendingDeleteArrays = new ArrayList();
	/**
	 * Consecutive frames drawn with no scene; reset once a scene is present.
	 */
	private int idleFrames;
	private boolean running;

	public GlRenderer(int width, int height) {
		this.renderContext = new GLSurfaceConfig();
		GlScreen.init(width, height);
		GlScreen.update();
		this.blank = false;
		this.running = true;
	}

	public static void requestReload() {
		synchronized (lock) {
			needsReload = true;
		}

	}

	public final void dispatchTouch(TouchTracker touch) {
		if (this.scene != null) {
			this.scene.onTouch(touch);
		}

	}

	public final void setListener(FrameListener listener) {
		this.listener = listener;
	}

	/**
	 * load and start are guarded separately, so start still runs after a failed load; null just
	 * clears the scene.
	 */
	public final void setScene(SceneRenderer scene) {
		this.scene = scene;
		if (this.scene != null) {
			try {
				this.scene.load();
			} catch (Exception e) {
				ErrorReporter.report(e);
				e.printStackTrace();
			}
		}

		if (this.scene != null) {
			try {
				this.scene.start();
			} catch (Exception e) {
				ErrorReporter.report(e);
				e.printStackTrace();
			}
		}

	}

	public final void setBlank() {
		this.blank = true;
	}

	public final void stop() {
		this.running = false;
	}

	public final SceneRenderer getScene() {
		return this.scene;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		try {
			currentGl = gl;
			renderThreadId = Thread.currentThread().getId();
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();
			if (this.blank) {
				gl.glColor4f(0.0F, 0.0F, 0.0F, 0.0F);
			} else {
				gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			}

			// free textures queued for deletion from other threads
			if (pendingDeleteArrays.size() > 0) {
				// The size check above is an unlocked shortcut; iteration and clearing happen
				// under the list's lock.
				synchronized (pendingDeleteArrays) {
					Iterator iterator = pendingDeleteArrays.iterator();

					while (iterator.hasNext()) {
						int[] textures = (int[]) iterator.next();
						gl.glDeleteTextures(textures.length, textures, 0);
					}

					pendingDeleteArrays.clear();
				}
			}

			if (pendingDeleteIds.size() > 0) {
				int[] ids;
				synchronized (pendingDeleteIds) {
					// Copying to an int array lets glDeleteTextures free the batch in one call.
					ids = new int[pendingDeleteIds.size()];
					int index = 0;

					Integer id;
					for (Iterator iterator = pendingDeleteIds.iterator(); iterator.hasNext(); ids[index++] = id.intValue()) {
						id = (Integer) iterator.next();
					}

					pendingDeleteIds.clear();
				}

				if (ids.length > 0) {
					gl.glDeleteTextures(ids.length, ids, 0);
				}
			}

			if (this.renderContext != null) {
				this.renderContext.beginFrame();
				this.renderContext.prepare();
				this.renderContext.applyState(gl);
				if (this.scene != null) {
					if (this.idleFrames > 0) {
						this.idleFrames = 0;
					}

					if (needsReload) {
						// A reload frame gives the listener an extra onFrameTick, so it ticks
						// twice that frame.
						if (this.listener != null) {
							try {
								this.listener.onFrameTick();
							} catch (Exception ignored) {
							}
						}

						needsReload = false;
						ResourceRegistry.reload(gl);
					}

					this.renderContext.applyView(gl);
					if (this.scene != null) {
						this.scene.draw(gl, this.renderContext);
					}

					if (this.scene != null) {
						this.scene.update();
					}
				} else {
					++this.idleFrames;
					this.renderContext.drawIdle(gl);
					// The 201st consecutive frame without a scene fires the timeout and restarts
					// the count.
					if (this.idleFrames > 200) {
						this.idleFrames = 0;
						if (this.listener != null) {
							this.listener.onIdleTimeout();
						}
					}
				}
			} else {
				++this.idleFrames;
				this.renderContext = new GLSurfaceConfig();
				if (this.idleFrames > 200) {
					this.idleFrames = 0;
					if (this.listener != null) {
						this.listener.onIdleTimeout();
					}
				}
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
			e.printStackTrace();
		} finally {
			// Runs after every frame, even one that threw.
			if (this.listener != null) {
				this.listener.onFrameTick();
			}

		}

		currentGl = null;
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		if (this.blank) {
			gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
		} else {
			gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
		}

		try {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glViewport(0, 0, width, height);
			// Dimensions are stored as shorts before GlScreen.update.
			GlScreen.width = (short) width;
			GlScreen.height = (short) height;
			GlScreen.update();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// A fixed 480x800 viewport until onSurfaceChanged sets the real one; the orthographic
			// box is centred on the origin, halfWidth and halfHeight each way, z from -10 to 10.
			gl.glViewport(0, 0, 480, 800);
			gl.glOrthof(-GlScreen.halfWidth, GlScreen.halfWidth, -GlScreen.halfHeight, GlScreen.halfHeight, -10.0F, 10.0F);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_BLEND);
			// This blending expects premultiplied-alpha colours.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// The lock controller is notified only while stop has not been called.
			if (this.running && AppConfig.lockController != null) {
				AppConfig.lockController.onSurfaceCreated();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
