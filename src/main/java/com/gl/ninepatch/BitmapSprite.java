/*
 * Holds one bitmap for a GL node, moves it into an OpenGL texture through TextureLoader, and
 * decodes it again by name when the bitmap is gone. The upload methods usually recycle the bitmap
 * after upload, so the texture id is the lasting state; lockBitmap keeps the bitmap across uploads
 * instead. With no bitmap, draw tries a flattened cached file in app private storage, then an
 * asset or BitmapDecoder, reversing the raw bytes first when setReversed(true) was called. release
 * counts down holders before freeing, then queues the texture id on GlRenderer.pendingDeleteIds.
 */
package com.gl.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.gl.node.GlNode;
import com.gl.node.ResourceRegistry;
import com.gl.util.BitmapDecoder;
import com.gl.util.TextureLoader;
import com.gl.view.GlRenderer;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Bitmap Sprite
 * 负责纹理应用
 */
//混淆类
public class BitmapSprite extends GlNode {
	private boolean reversed;
	private boolean useCache;

	/**
	 * Shared by every instance and bumped under the class lock, so two sprites made in the same
	 * millisecond still get distinct names.
	 */
	private static long idCounter = 0;
	/**
	 * Passes a null name first, then replaces it with "GL_", the current millis and the counter,
	 * e.g. the third sprite ends in "_3".
	 */
	public BitmapSprite() {
		this(null);
		long id;
		synchronized (BitmapSprite.class) {
			id = ++idCounter;
		}
		setName("GL_" + System.currentTimeMillis() + "_" + id);
	}
	
	public BitmapSprite(String name) {
		super(name);
		init();
	}
	
	/**
	 * Reads the whole asset in 512-byte chunks; returns null for a null context or name, when no
	 * stream opens, or when reading throws (the exception is printed, not rethrown).
	 */
	private static byte[] readAsset(Context ctx, String fileName) {
		byte[] result = null;
		if(fileName == null || ctx == null)
			return result;
		try {
			DataInputStream is = AppUtils
					.openAssetStream(ctx, fileName);
			if(is != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buff = new byte[512];
				int len = 0;
				while((len = is.read(buff, 0, buff.length)) > 0) {
					baos.write(buff, 0, len);
				}
				result = baos.toByteArray();
				baos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Works in place and returns the same array: for length 5, half is 2, so 0↔4 and 1↔3 swap and
	 * index 2 stays.
	 */
	private static byte[] reverseBytes(byte[] bytes) {
		final int len = bytes.length;
		final int half = len >> 1;
		byte temp;
		for(int i=0; i<half; i++) {
			temp = bytes[i];
			bytes[i] = bytes[len - i - 1];
			bytes[len - i - 1] = temp;
		}
		return bytes;
	}

	private Bitmap bitmap = null;
	
	/**
	 * The old bitmap is recycled only when a different one arrives; passing null clears the
	 * reference but keeps the last width and height.
	 */
	public void setBitmap(Bitmap bitmap) {
		if(this.bitmap != bitmap) {
			if(this.bitmap != null) {
				if(!this.bitmap.isRecycled())
					this.bitmap.recycle();
			}
		}
		this.bitmap = bitmap;
		if(this.bitmap != null) {
			this.bitmapWidth = bitmap == null ? 0 : bitmap.getWidth();
			this.bitmapHeight = bitmap == null ? 0 : bitmap.getHeight();
		}
	}

	/**
	 * Takes the other sprite's texture id and holder count but not its bitmap, so both draw one
	 * texture and reload by the same name.
	 */
	public final void copyFrom(BitmapSprite b) {
		setName(b.getName());
		setHolderCount(b.holderCount());
		textureId = b.textureId;
		setEmpty(b.isEmpty());
		init();
	}
	
	private int bitmapWidth;
	private int bitmapHeight;
	
	/**
	 * -1 means no texture; draw, isEmpty and hasTexture all test for it.
	 */
	private int textureId = -1;
	/**
	 * Does nothing until a texture id is set. A live or locked bitmap is uploaded, recycled only
	 * when unlocked; otherwise the image is rebuilt from its name.
	 */
	public void draw(GL10 gl) {
		if(textureId != -1) {
			if(keepBitmap || (bitmap != null && !bitmap.isRecycled())) {
				uploadToTexture(gl, textureId, keepBitmap ? false : true);
			} else {
				String name = getName();
				if(!TextUtils.isEmpty(name)) {
					// The cached file is tried first when useCache or AppConfig.screenOffLock is
					// set, or when the name has no "/"; names containing "/DockLock_Full/" never
					// use it.
					boolean useCachedFile = useCache || AppConfig.screenOffLock;
					if(!useCachedFile && name.indexOf("/") < 0) {
						useCachedFile = true;
					}
					if(useCachedFile && name.indexOf("/DockLock_Full/") < 0) {
						// cached copies live in the app's private files with path separators flattened to dots
						if(name.indexOf("/") >= 0) {
							name = name.replace('/', '.');
						}
						if(name.indexOf("\\") >= 0) {
							name = name.replace('\\', '.');
						}
						try {
							InputStream fis = AppConfig.appContext.openFileInput(name);
							Bitmap bmp = null;
							// With reversed set, the file is read whole and its byte order flipped
							// before decoding; a sampleSize above 1 makes the decoder shrink each
							// side by that factor.
							if(reversed) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buff = new byte[512];
								int count = 0;
								while((count = fis.read(buff, 0, buff.length)) > 0) {
									baos.write(buff, 0, count);
								}
								buff = baos.toByteArray();
								baos.close();
								byte[] bytesReversed = reverseBytes(buff);
								if(sampleSize == 1)
									bmp = BitmapFactory.decodeByteArray(bytesReversed, 0, bytesReversed.length);
								else {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = false;
									options.inInputShareable = true;
									options.inPurgeable = true;
									options.inSampleSize = sampleSize;
									bmp = BitmapFactory.decodeByteArray(bytesReversed, 0, bytesReversed.length, options);
								}
							} else {
								bmp = BitmapFactory.decodeStream(fis);
							}
							fis.close();
							if(bmp != null) {
								setBitmap(bmp);
								uploadToTexture(gl, textureId, true);
							}
							// Returns even if decoding gave null, so an existing cached file skips
							// the asset path; only an exception, such as a missing file, falls
							// through.
							return;
						} catch (Exception e) {
						}
					}
					try {
						Bitmap bmp = null;
						String path = getName();
						// Names ending in ".sp" are read as raw asset bytes and reversed when
						// flagged; any other name goes to BitmapDecoder.
						if(path.endsWith(".sp")) {
							byte[] data = readAsset(AppConfig.appContext, path);
							if(reversed) {
								data = reverseBytes(data);
							}
							if(sampleSize == 1)
								bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
							else {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inInputShareable = true;
								options.inPurgeable = true;
								options.inSampleSize = sampleSize;
								bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
							}
						} else {
							bmp = BitmapDecoder.decode(getName());
						}
						if(bmp != null) {
							setBitmap(bmp);
							uploadToTexture(gl, textureId, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Stores the id TextureLoader returns. recycle true frees an unlocked bitmap; recycle false
	 * with an unlocked bitmap only drops the reference without recycling.
	 */
	public final void uploadToTexture(GL10 gl, int id, boolean recycle) {
		if(bitmap != null && gl != null) {
			textureId = TextureLoader.upload(gl, bitmap, id, true, recycle);
			if(recycle) {
				recycleBitmap();
			} else {
				if(!keepBitmap)
					bitmap = null;
			}
		}
	}

	/**
	 * The bitmap is recycled after upload unless lockBitmap was called.
	 */
	public final void uploadBitmap(GL10 gl, boolean assignNewId) {
		if(bitmap != null && gl != null) {
			textureId = TextureLoader.upload(gl, bitmap, assignNewId, true);
			recycleBitmap();
		}
	}
	
	/**
	 * Re-uploads the current bitmap and keeps it only when locked.
	 */
	public void refreshTexture(GL10 gl) {
		if(bitmap != null && gl != null) {
			textureId = TextureLoader.upload(gl, bitmap, true, keepBitmap ? false : true);
			if(!keepBitmap)
				recycleBitmap();
		}
	}
	
	/**
	 * Leaves a locked bitmap untouched, which is why release clears keepBitmap before calling
	 * this.
	 */
	private void recycleBitmap() {
		if(bitmap != null && !keepBitmap) {
			if(!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}
	
	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
	}
	
	@Override
	public final boolean isEmpty() {
		return bitmap == null && textureId == -1;
	}
	
	public final void setUseCache(boolean use) {
		useCache = use;
	}
	
	@Override
	public void release() {
		// A sprite shared through retain() stays until its last holder releases it.
		if(holderCount() > 0) {
			dropHolder();
			return;
		}
		// Unlocking first lets recycleBitmap free the bitmap; the id is queued under the list's
		// own lock and reset to -1 so a second release queues nothing.
		keepBitmap = false;
		recycleBitmap();
		ResourceRegistry.register(this);
		synchronized (GlRenderer.pendingDeleteIds) {
			if(textureId != -1) {
				GlRenderer.pendingDeleteIds.add(textureId);
				textureId = -1;
			}
		}
	}
	
	/**
	 * bind() hands over a new texture id. A sprite whose bitmap was released after loading gets
	 * its image again by name.
	 */
	@Override
	protected void attachTexture(GL10 gl, int id) {
		textureId = id;
		draw(gl);
	}

	/**
	 * Loops until the count is zero, so the next release really frees the sprite.
	 */
	public void dropAllHolders() {
		while(holderCount() > 0) {
			dropHolder();
		}
	}
	
	/**
	 * Set only by lockBitmap and cleared only by release.
	 */
	private boolean keepBitmap = false;
	public final void lockBitmap() {
		keepBitmap = true;
	}
	
	protected final boolean isBitmapLocked() {
		return keepBitmap;
	}
	
	/**
	 * 1 decodes at full size; draw uses the options path only when this is above 1.
	 */
	private int sampleSize = 1;
	public final int getSampleSize() {
		return sampleSize;
	}
	
	public final void resetSampleSize() {
		sampleSize = 1;
	}
	
	public final boolean hasTexture() {
		return textureId != -1;
	}
	
	public final boolean isBitmapMissing() {
		return bitmap == null || bitmap.isRecycled();
	}
	
	public final int getBitmapWidth() {
		return bitmapWidth;
	}
	
	public final int getBitmapHeight() {
		return bitmapHeight;
	}
	
	public final int getTextureId() {
		return textureId;
	}
	
}
