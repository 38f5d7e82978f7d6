/*
 * Loads an animated sprite made of per-frame vertex data and bitmaps, then plays and draws one
 * sequence at a time through OpenGL. Construction runs loadSprite, which reads the header and its
 * numbered part files (loadSpFile), then the density flags, then the bitmaps either directly or
 * through the shape data, and finally computes the bounding box; any failure clears loaded, which
 * makes most later calls return early. With internalStorage set, each file read first tries
 * internal storage under a dot-flattened name and falls back to an asset path, clearing the global
 * AppConfig.screenOffLock flag when it does. Bitmaps are shared through ResourceRegistry with
 * retain/release counts: copyFrom shares them between instances and destroy releases them.
 * Transform setters only raise dirty flags, which drawAt and computeBounds consume lazily, while
 * advanceFrame moves the current SpriteSequence on by elapsed time or by call count.
 */
package com.gl.flash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.gl.node.GlNode;
import com.gl.node.ResourceRegistry;
import com.gl.ninepatch.BitmapSprite;
import com.gl.draw.GLSurfaceConfig;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.device.WeatherCodes;
import com.brilezo.lock.sound.path.SpriteTextureResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/** 位图动画精灵类，该类实现了：<br>
 * 1、支持带多个序列的精灵文件<br>
 * 2、可以执行默认的循环序列，也可以手动指定帧<br>
 * 3、逐帧推进既可以由调用次数控制，也可以由指定的时间间隔控制<br>
 * 4、支持旋转、缩放、翻转等动画效果<br>
 * 5、支持透明度设置<br>
 */
@SuppressLint("WrongCall")
public class FlashSprite {
	protected static Paint antiAliasPaint = null;
	static {
		antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		antiAliasPaint.setAntiAlias(true);
	}

	// 全局缩放比例，默认值是不缩放
	private static boolean useGlobalScale = false;
	/**
	 * Global scale reaches a sprite in one of two ways: with useGlobalScale set, loadSpFile
	 * multiplies it into the vertex X/Y offsets; otherwise the no-arg constructor copies it into
	 * scaleX/scaleY, so it is applied through the transform matrix instead.
	 */
	protected static float globalScaleX = 1f;
	protected static float globalScaleY = 1f;

	// 序列名称到序列编号的映射
	private HashMap<String, Integer> sequenceIndexByName;

	protected boolean compressed; // 是否采用字节反转的压缩数据
	protected boolean zoomImage; // 是否是新格式位图
	protected byte imageFormat; // 图像格式
	protected byte densityMask; // 可用密度组合，1表示ldpi，2表示mdpi，3表示两者
	protected short version; // 文件格式版本号
	protected boolean flipped; // shape数据中的翻转标识
	protected float[][] frameVertices; // 每张位图的顶点数据（按位图宽高归一化）
	protected byte[] frameTypes; // 帧类型
	protected short[] frameIndices; // 帧索引号
	/**
	 * One int per image, read from the .xbin file; the top four bits carry the ldpi flag and the
	 * next four the mdpi flag, as read by loadFrameImage. Null until loadDensityFlags succeeds.
	 */
	protected int[] frameDensity;

	private boolean texturesPending = false; // 位图已装载，需要绑定到渲染引擎

	protected Context context;

	// 精灵文件所在的根目录
	protected String fileRoot;
	/**
	 * When true, every loader reads from the app's internal files using normalizePath names; when
	 * false, only the asset stream is used.
	 */
	protected boolean internalStorage;

	protected String[] imageNames = null; // 每一张位图的名称

	protected BitmapSprite[] images = null; // 装载到内存中的位图资源

	protected SpriteSequence[] sequences = null; // 所有动画序列的帧数据

	protected float[] bounds = null; // 应用旋转、缩放之后的外框范围：左、上、右、下
	private boolean boundsDirty = true; // bounds是否需要更新的标识

	protected float[][] extraVertices = null; // 附加图形的顶点数据

	private boolean cacheDirty = true; // 缓存数据是否需要刷新

	protected int sequenceCount = 0; // 动画序列的个数
	protected int currentSequence = 0; // 当前动画序列编号

	protected boolean useTimer = false; // 是否使用时间间隔控制帧切换
	protected long frameInterval = 50L; // 帧间时间间隔
	protected long lastFrameTime = 0L; // 上一次执行帧切换的系统时间

	protected int frameDelay = 1; // 帧切换所需的调用次数
	protected int frameCountdown = 0; // 帧切换调用次数的倒数计数器

	protected boolean loaded = false; // 精灵是否已经被成功装载

	protected Matrix transform = null; // 变换矩阵
	protected boolean matrixDirty = true; // matrix是否需要重新计算的标识

	protected boolean flipHorizontal = false; // 是否左右翻转的标志
	protected boolean flipVertical = false; // 是否上下翻转的标志

	protected float rotation = 0f; // 当前帧动画的渲染角度
	protected float scaleX = 1f, scaleY = 1f; // 当前帧动画的X和Y放大比例

	private float offsetX = 0f, offsetY = 0f; // 当前帧动画的额外偏移
	protected boolean visible = true; // 当前帧动画是否可见
	protected float alpha = 1f; // 当前帧动画的透明度

	private int secondaryIndex = -1;
	private int startFrame = -1;
	private boolean loadError; // 位图装载是否出错
	private boolean fileError; // 精灵文件读取是否出错
	private boolean needsRetryLoad; // 由于内存不足未能装入，需要重新尝试装载

	protected String fileName;


	/** 无参数初始化方法，供拷贝使用 */
	public FlashSprite() {
		super();

		transform = new Matrix();
		bounds = new float[4];
		// Starts as loaded so that an instance built empty and then filled by copyFrom can draw;
		// the loading constructors clear this flag on any failure.
		loaded = true;
		loadError = false;
		fileError = false;
		images = null;

		// When global scale is not baked into the vertices, it becomes this instance's starting
		// scale; updateScale marks the matrix and bounds dirty only if the value differs from 1.
		if(!FlashSprite.useGlobalScale) {
			updateScale(FlashSprite.globalScaleX, FlashSprite.globalScaleY);
		}
	}

	/** 精灵对象的构造函数
	 * @param context  上下文对象
	 * @param fileRoot 文件所在的文件夹
	 * @param fileName 文件的名称
	 */
	public FlashSprite(Context context, String fileRoot, String fileName) {
		// Runs the no-arg setup first; internalStorage stays false here, so every file of this
		// sprite is read through the asset stream.
		this();
		this.context = context;
		startFrame = 0;

		this.fileRoot = fileRoot;
		// 装载文件
		this.loadSprite(fileRoot, fileName);
	}

	/** 带参数的精灵构造函数，可指定起始帧以及是否从内部存储读取文件
	 */
	public FlashSprite(Context context, String fileRoot, String fileName, int nStartFrameIndex, boolean internalStorage) {
		this();
		this.context = context;
		this.startFrame = nStartFrameIndex;
		this.internalStorage = internalStorage;
		this.fileRoot = fileRoot;
		// 装载文件
		this.loadSprite(fileRoot, fileName);
	}

	/**
	 * BigDecimal keeps the exact double value and ROUND_DOWN truncates toward zero, so 2.99999
	 * becomes 2.9999 and -1.23456 becomes -1.2345, never rounding up.
	 */
	private static float roundTo4Places(double f) {
		BigDecimal bigDecimal = new BigDecimal(f);
		bigDecimal = bigDecimal.setScale(4, BigDecimal.ROUND_DOWN);
		return bigDecimal.floatValue();
	}

	// 加载单张位图，根据屏幕尺寸优先选择对应密度的资源
	private synchronized BitmapSprite loadFrameImage(String name, int index) {
		BitmapSprite nResBmp = null;
		int nLastIndex = name.lastIndexOf(".");
		// The image name keeps everything before its last dot and gets ".sp" appended, so
		// "fish.png" becomes "fish.sp"; a name with no dot makes lastIndexOf return -1 and
		// substring throw.
		String nFileTail = name.substring(0, nLastIndex) + ".sp";
		// 如果有多密度的，则先选择合适大小的资源
		if ((frameDensity != null || densityMask != 0) && AppConfig.screenShortSide < 720) {
			// An image with no density int (no flags file, or past its end) has neither flag set.
			int nDensity = frameDensity != null && index < frameDensity.length ? frameDensity[index] : 0;
			// Screens with a short side of 480 up to 719 try only the mdpi file; below 480 they
			// try ldpi first and then mdpi. The index check keeps an image past the end of
			// frameDensity from reading out of range.
			if (AppConfig.screenShortSide >= 480 && (frameDensity != null && index < frameDensity.length || densityMask != 0)) {
				// 中密度屏幕
				// The mdpi flag of each image sits in bits 24-27 of its density int, so 0x01000000
				// yields 1. When densityMask is 2 or 3, the per-image flag is not read and mdpi is
				// taken as available.
				int nMask = densityMask != 2 && densityMask != 3 ? (nDensity & 0xF000000) >> 24 : 1;
				if (nMask == 1) {
					// 中密度位图
					nResBmp = loadImage("mdpi_".concat(nFileTail));
					if (nResBmp != null) return nResBmp;
				}
			} else if (AppConfig.screenShortSide < 480 && (frameDensity != null && index < frameDensity.length || densityMask != 0)) {
				// 低密度屏幕
				int nMask = densityMask != 1 && densityMask != 3 ? (nDensity & 0xF0000000) >> 28 : 1;
				// The ldpi flag sits in the sign bit region, so the arithmetic shift by 28 extends
				// the sign: 0xF0000000 becomes -1 rather than 15; masking with 0xF restores the
				// low nibble before comparing with 1.
				if ((nMask & 0xF) == 1) {
					// 低密度位图
					nResBmp = loadImage("ldpi_".concat(nFileTail));
					if (nResBmp != null) return nResBmp;
				}
				// On a low-density screen without a usable ldpi file, the mdpi file is the next
				// choice before falling back to the normal-density image.
				nMask = densityMask != 2 && densityMask != 3 ? (nDensity & 0xF000000) >> 24 : 1;
				if (nMask == 1) {
					// 中密度位图
					nResBmp = loadImage("mdpi_".concat(nFileTail));
					if (nResBmp != null) return nResBmp;
				}
			}
		}
		// Reaching here means no density-specific file was chosen or loaded; a live BitmapSprite
		// already in the registry under the same key is reused with an extra retain instead of
		// decoding the file again.
		try {
			// 使用普通密度的位图，优先使用资源池中已有的
			if (ResourceRegistry.contains(fileRoot + nFileTail)) {
				GlNode resBase = ResourceRegistry.get(fileRoot + nFileTail);
				if (!resBase.isRecycled() && (resBase instanceof BitmapSprite)) {
					nResBmp = (BitmapSprite) resBase;
					nResBmp.retain();
				} else {
					nResBmp = loadNormalDensityImage(name);
				}
			} else {
				nResBmp = loadNormalDensityImage(name);
			}
		} catch (Exception e) {
			ErrorReporter.report("FlashSprite loadSingleImage() err:" + e + ",at file:" + fileRoot + nFileTail);
			ErrorReporter.reportThrowable(e);
			e.printStackTrace();
			loaded = false;
			loadError = true;
		}
		return nResBmp;
	}

	// 装载sp文件、密度标识、位图和shape数据
	private void loadSprite(String fileRoot, String fileName) {
		this.fileName = fileName;
		this.fileRoot = fileRoot;
		this.loadSpFile(this.fileRoot + fileName);
		// 如果因内存不足需要重新装载，则先通知GC回收并等待，再重新加载
		if (this.needsRetryLoad) {
			// The pre-increment makes i run 1 to 9, so there are nine rounds of GC and
			// finalization with a 100 ms sleep each, about 0.9 s of waiting before the single
			// retry.
			for (int i = 0; ++i < 10;) {
				System.gc();
				System.runFinalization();
				System.gc();
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
			}
			// 重新加载
			this.needsRetryLoad = false;
			// Only one retry is made; if it also runs out of memory, needsRetryLoad is set again
			// but nothing reads it afterwards, and loaded stays false.
			this.loadSpFile(this.fileRoot + fileName);
		}
		// 装载密度标识
		if (this.loaded && (this.version >= 32 || (AppConfig.screenShortSide < 720 && this.imageFormat != 2))) {
			// Density flags must be read after loadSpFile, because loadDensityFlags hands the
			// array to each existing SpriteSequence; for version 32 and above a missing or
			// unreadable .xbin file makes the whole load fail.
			this.loadDensityFlags(this.fileRoot + fileName);
			if (this.version >= 32) {
				// 新格式必须有密度标识
				this.loaded = this.frameDensity != null;
			}
		}

		// 接下来加载位图数据
		if (this.loaded) {
			// Older files get their image names from the sprite data itself; version 32 and above
			// read names, frame tables and normalized vertices from the _sh.bin shape file, which
			// loads the images on the way.
			if (this.version < 32) {
				this.loadImages();
			} else {
				// 新格式同时读取形状数据
				this.loadShapeData(this.fileRoot, fileName);
			}
		}
		// 最后计算一下外框信息
		if (this.loaded) this.computeBounds();
	}

	/** 读取指定文件的全部字节 */
	private byte[] readAssetBytes(Context context, String path) {
		byte[] data = null;
		// Returns null without touching the disk when either argument is missing; callers treat
		// null as a read failure.
		if (path == null || context == null) {
			Log.d("HGB", "path is null or mContext is null");
			return data;
		}
		try {
			DataInputStream dis = null;
			if (this.internalStorage) {
				path = FlashSprite.normalizePath(path);
				InputStream inputStream = null;
				try {
					inputStream = context.openFileInput(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();

					// 内部存储中缺少该文件时，改从完整资源目录中读取
					AppConfig.screenOffLock = false;
					// The fallback keeps the name after the first seven characters, so internal
					// name "SPRITE.fish.sp" becomes "fish.sp" under the scene folder chosen by
					// AppConfig.dockTop; other names are passed to the asset stream unchanged.
					if (path.startsWith("SPRITE.")) {
						path = "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7);
					}
					inputStream = AppUtils.openAssetStream(context, path);
				}
				dis = inputStream != null ? new DataInputStream(inputStream) : null;
			} else {
				dis = AppUtils.openAssetStream(context, path);
			}
			if (dis != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[512]; // 每次读取512字节
				int readBytes = 0;
				while ((readBytes = dis.read(b, 0, b.length)) > 0) {
					bos.write(b, 0, readBytes);
				}
				data = bos.toByteArray();
				bos.close();
				dis.close();
				// Any exception while opening or reading is logged and yields null, and so does a
				// stream that could not be opened.
				return data;
			}
		} catch (Exception e) {
			Log.d("HGB", "error when read assets file: " + path);
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Swaps bytes from both ends toward the middle in place and returns the same array:
	 * {1,2,3,4,5} becomes {5,4,3,2,1} with the middle byte untouched; an empty array returns as
	 * is.
	 */
	private static byte[] reverseBytes(byte[] data) {
		int front = 0;
		int back = data.length;
		int half = data.length >> 1;
		while (front < half) {
			back--;
			byte b = data[front];
			data[front] = data[back];
			data[back] = b;
			front++;
		}
		return data;
	}

	// 加载指定名称的单张位图
	private BitmapSprite loadImage(String name) {
		BitmapSprite nResBmp = null;
		try {
			String nFileTail = "";
			// A name already ending in ".sp" is used directly; otherwise its extension is swapped,
			// so "mdpi_fish.sp" stays and "a.png" becomes "a.sp".
			if (!name.endsWith(".sp")) {
				int nLastIndex = name.lastIndexOf(".");
				nFileTail = name.substring(0, nLastIndex) + ".sp";
			} else {
				nFileTail = name;
			}

			// 检验资源池中是否已存储
			if (ResourceRegistry.contains(fileRoot + name)) {
				GlNode resBase = ResourceRegistry.get(fileRoot + name);
				if (!resBase.isRecycled() && (resBase instanceof BitmapSprite)) {
					nResBmp = (BitmapSprite) resBase;
					nResBmp.retain();
					return nResBmp;
				}
			}
			// zoomImage files hold their image bytes in reverse order, so the whole file is read
			// into memory and reversed before BitmapFactory can decode it.
			if (this.zoomImage) {
				byte[] data = this.readAssetBytes(context, this.fileRoot + nFileTail);
				if (data != null) {
					data = FlashSprite.reverseBytes(data);
					Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					String path = this.fileRoot + nFileTail;
					// After an internal-storage miss cleared screenOffLock, the BitmapSprite is
					// named with the fallback asset path, so its recorded path and
					// setInternal(false) both point at where the data was actually read.
					if (internalStorage && !AppConfig.screenOffLock) {
						// 内部存储中缺少文件时，位图路径改为完整资源目录中的路径
						if (!path.startsWith("/DockLock_Full/")) {
							path = "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7);
						}
					}
					BitmapSprite bs = new BitmapSprite(path);
					bs.setBitmap(mBitmap);
					bs.setReversed(zoomImage);
					bs.markLoaded();
					bs.setInternal(AppConfig.screenOffLock);
					// The registry keeps the sprite under fileRoot plus the .sp name; release
					// after put balances the reference taken on creation, so what remains is the
					// count held through the registry.
					ResourceRegistry.put(this.fileRoot + nFileTail, bs);
					bs.release();
					nResBmp = bs;
				} else {
					this.loaded = false;
					this.loadError = true;
					ErrorReporter.report("loadNewZoomImage() failed:data is null");
					ErrorReporter.report("the mfileRoot is:" + this.fileRoot);
					ErrorReporter.report("the name is:" + nFileTail);
					ErrorReporter.reportThrowable(new Exception("Can't read any data from the specified file name:" + nFileTail));
				}
			} else {
				String path = this.fileRoot + nFileTail;
				DataInputStream dis = null;
				if (this.internalStorage) {
					path = FlashSprite.normalizePath(path);
					InputStream inputStream = null;
					try {
						inputStream = context.openFileInput(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						// 内部存储中缺少该文件时，改从完整资源目录中读取
						AppConfig.screenOffLock = false;
						if (path.startsWith("SPRITE.")) {
							path = "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7);
						}
						inputStream = AppUtils.openAssetStream(context, path);
					}
					dis = inputStream != null ? new DataInputStream(inputStream) : null;
				} else {
					dis = AppUtils.openAssetStream(context, path);
				}

				// An unopenable stream marks the whole sprite as failed and returns null, which
				// leaves a null slot in images.
				if (dis == null) {
					this.loaded = false;
					this.loadError = true;
					return nResBmp;
				}

				// Without reversal the stream is decoded directly; BitmapFactory returns null on
				// undecodable data and that null is still stored in the BitmapSprite.
				Bitmap mBitmap = BitmapFactory.decodeStream(dis);
				BitmapSprite bs = new BitmapSprite(path);
				bs.setBitmap(mBitmap);
				bs.markLoaded();
				bs.setInternal(AppConfig.screenOffLock);
				bs.setReversed(zoomImage);
				ResourceRegistry.put(this.fileRoot + nFileTail, bs);
				bs.release();
				dis.close();
				nResBmp = bs;
			}
		} catch (Exception e) {
			ErrorReporter.report("FlashSprite loadNewZoomImage () has error: " + name);
			ErrorReporter.reportThrowable(e);
			e.printStackTrace();
		}
		return nResBmp;
	}

	/** 设置全局缩放比例，只接受正数 */
	public static void setGlobalScale(float sx, float sy) {
		// Zero or negative values are ignored. Only sprites created after the call pick up the new
		// values, since instances read them in their constructor or in loadSpFile.
		if (sx > 0f && sy > 0f) {
			FlashSprite.globalScaleX = sx;
			FlashSprite.globalScaleY = sy;
		}
	}

	/**
	 * Reads the _sh.bin shape file for version 32 and above: a skipped short, the flip byte, image
	 * names (then loads the images), per-frame types and indices, and per-image vertex lists
	 * normalized by each bitmap's size. The ldpi_ or mdpi_ prefix is chosen only from densityMask
	 * and the screen's short side. A missing file returns quietly, and any parse error closes the
	 * stream and returns before the sequences get shape data.
	 */
	@SuppressWarnings("unused")
	private void loadShapeData(String filePath, String fileName) {
		try {
			DataInputStream dis = null;
			// 首先判断需要使用哪种密度的数据
			if (AppConfig.screenShortSide < 480 && (densityMask == 1 || densityMask == 3)) {
				// 使用ldpi
				fileName = "ldpi_" + fileName;
			} else if (AppConfig.screenShortSide < 720 && (densityMask == 2 || densityMask == 3)) {
				// 使用mdpi
				fileName = "mdpi_" + fileName;
			}
			String path = filePath + fileName;
			if (this.internalStorage) {
				path = FlashSprite.normalizePath(path);
				// The last four characters of the path are replaced, so "SPRITE.fish.abc" becomes
				// "SPRITE.fish_sh.bin".
				path = path.substring(0, path.length() - 4) + "_sh.bin";

				InputStream inputStream = null;
				try {
					inputStream = context.openFileInput(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();

					// 内部存储中缺少该文件时，改从完整资源目录中读取
					AppConfig.screenOffLock = false;
					String fallbackPath = path.startsWith("SPRITE.")
							? "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7) : path;
					inputStream = AppUtils.openAssetStream(context, fallbackPath);
				}
				dis = inputStream != null ? new DataInputStream(inputStream) : null;
			} else {
				dis = AppUtils.openAssetStream(context, path.substring(0, path.length() - 4) + "_sh.bin");
			}
			if (dis == null) return;

			short frameCount = 0;
			byte flipFlag = 0;
			try {
				dis.readShort();
				flipFlag = dis.readByte(); // 翻转标识
				this.flipped = flipFlag == 1;

				// 读取图像数量，然后准备相关的空间
				short imageCount = dis.readShort();
				this.imageNames = new String[imageCount];

				// 读取所有图像名字
				for (int p = 0; p < imageCount; p++) {
					this.imageNames[p] = dis.readUTF();
				}
				// Images must be loaded before the vertex lists are read, because each list is
				// divided by its bitmap's pixel width and height; a null image slot throws here
				// and ends parsing.
				this.loadImages(); // 载入图像

				// 读取帧数并开始准备帧数据
				frameCount = dis.readShort(); // 总帧数

				this.frameTypes = new byte[frameCount];
				this.frameIndices = new short[frameCount];
				// 读取帧类型
				for (int m = 0; m < frameCount; m++) {
					this.frameTypes[m] = dis.readByte();
				}
				// 读取帧索引号
				for (int m = 0; m < frameCount; m++) {
					this.frameIndices[m] = dis.readShort();
				}

				// 读取各位图的顶点数据列表
				this.frameVertices = new float[imageCount][];
				for (int q = 0; q < imageCount; q++) {
					short sn = dis.readShort();
					this.frameVertices[q] = new float[sn];
					// Vertex data comes in groups of four shorts (x, y, x, y), so each count must
					// be a multiple of 4 or the read loop runs past the array.
					float ww = this.images[q].getBitmapWidth();
					float wh = this.images[q].getBitmapHeight();
					for (int p = 0; p < sn; p += 4) {
						// 按位图宽高归一化
						this.frameVertices[q][p + 0] = dis.readShort() / ww;
						this.frameVertices[q][p + 1] = dis.readShort() / wh;
						this.frameVertices[q][p + 2] = dis.readShort() / ww;
						this.frameVertices[q][p + 3] = dis.readShort() / wh;
					}
				}
				dis.close();
			} catch (Exception e) {
				// 解析失败时关闭流并放弃
				try {
					dis.close();
				} catch (IOException ex) {
				}
				return;
			}
			// 将shape数据设置到各序列中
			for (int i = 0; i < this.sequenceCount; i++) {
				// Every sequence shares the same type, index and vertex arrays instead of holding
				// copies.
				this.sequences[i].version = this.version;
				this.sequences[i].frameTypes = this.frameTypes;
				this.sequences[i].frameIndices = this.frameIndices;
				this.sequences[i].frameVertices = this.frameVertices;
				this.sequences[i].flipped = this.flipped;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载单张位图
	private BitmapSprite loadNormalDensityImage(String name) {
		BitmapSprite nResBmp = null;
		try {
			int nLastIndex = name.lastIndexOf(".");
			String nFileTail = name.substring(0, nLastIndex) + ".sp";
			// The compressed flag here plays the same role as zoomImage in loadImage: the file is
			// buffered whole and byte-reversed before decoding.
			if (this.compressed) {
				String path = this.fileRoot + nFileTail;
				byte[] data = this.readAssetBytes(context, path);
				if (data != null) {
					if (this.compressed) data = FlashSprite.reverseBytes(data);
					Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (internalStorage && !AppConfig.screenOffLock) {
						// 内部存储中缺少文件时，位图路径改为完整资源目录中的路径
						if (!path.startsWith("/DockLock_Full/")) {
							path = "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7);
						}
					}
					BitmapSprite bs = new BitmapSprite(path);
					bs.setBitmap(mBitmap);
					bs.setReversed(compressed);
					bs.markLoaded();
					bs.setInternal(AppConfig.screenOffLock);
					ResourceRegistry.put(this.fileRoot + nFileTail, bs);
					bs.release();
					nResBmp = bs;
				} else {
					this.loaded = false;
					this.loadError = true;
					ErrorReporter.report("loadNewSingleImage() failed:data is null");
					ErrorReporter.report("the mfileRoot is:" + this.fileRoot);
					ErrorReporter.report("the name is:" + nFileTail);
					ErrorReporter.reportThrowable(new Exception("Can't read any data from the specified file name:" + nFileTail));
				}
			} else {
				String path = this.fileRoot + nFileTail;
				DataInputStream dis = null;
				if (this.internalStorage) {
					path = FlashSprite.normalizePath(path);

					InputStream inputStream = null;
					try {
						inputStream = context.openFileInput(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						// 内部存储中缺少该文件时，改从完整资源目录中读取
						AppConfig.screenOffLock = false;
						if (path.startsWith("SPRITE.")) {
							path = "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7);
						}
						inputStream = AppUtils.openAssetStream(context, path);
					}
					dis = inputStream != null ? new DataInputStream(inputStream) : null;
				} else {
					dis = AppUtils.openAssetStream(context, path);
				}

				// A missing file leaves loaded false and loadError set, and the caller stores a
				// null image slot.
				if (dis == null) {
					this.loaded = false;
					this.loadError = true;
					return nResBmp;
				}

				Bitmap mBitmap = BitmapFactory.decodeStream(dis);

				BitmapSprite bs = new BitmapSprite(path);
				bs.setBitmap(mBitmap);
				bs.markLoaded();
				bs.setReversed(compressed);
				bs.setInternal(AppConfig.screenOffLock);
				ResourceRegistry.put(this.fileRoot + nFileTail, bs);
				bs.release();
				dis.close();
				nResBmp = bs;
			}
		} catch (Exception e) {
			ErrorReporter.report("FlashSprite loadNewSingleImage () has error: " + name);
			ErrorReporter.reportThrowable(e);
		} catch (OutOfMemoryError e) {
			//内存不足
			Log.w("FLocker.Core", "OutOfMemoryError when decoding image");
			// OutOfMemoryError while decoding is caught separately from Exception; it marks the
			// sprite as failed but does not trigger the GC-and-retry path in loadSprite.
			this.loaded = false;
			this.loadError = true;
		}
		return nResBmp;
	}

	/** 更新缩放比例并标记矩阵、外框和缓存为脏
	 * @param sx X放大比例
	 * @param sy Y放大比例
	 */
	private void updateScale(float sx, float sy) {
		// 缩放不允许有负数
		if (sx < 0f) sx = -sx;
		// Negative scales are turned positive, because mirroring is expressed only through
		// flipHorizontal and flipVertical.
		if (sy < 0f) sy = -sy;

		// 若有变化，则标记缓存
		if (sx != this.scaleX || sy != this.scaleY) {
			// Equal values change nothing, so repeated calls with the same scale keep the cached
			// matrix and bounds.
			this.scaleX = sx;
			this.scaleY = sy;
			// 矩阵需要重置，外框也要重新计算，缓存还需要刷新
			this.matrixDirty = true;
			this.boundsDirty = true;
			this.cacheDirty = true;
		}
	}

	// 读取xbin文件中的各位图密度标识
	private void loadDensityFlags(String path) {
		try {
			DataInputStream dis = null;

			if (this.internalStorage) {
				path = FlashSprite.normalizePath(path);
				// "SPRITE.fish.abc" becomes "SPRITE.fish.xbin", with the same four-character
				// replacement as the other sibling files.
				path = path.substring(0, path.length() - 4) + ".xbin";
				InputStream inputStream = null;
				try {
					inputStream = context.openFileInput(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();

					// 内部存储中缺少该文件时，改从完整资源目录中读取
					AppConfig.screenOffLock = false;
					String fallbackPath = path.startsWith("SPRITE.")
							? "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7) : path;
					inputStream = AppUtils.openAssetStream(context, fallbackPath);
				}
				dis = inputStream != null ? new DataInputStream(inputStream) : null;
			} else {
				dis = AppUtils.openAssetStream(context, path.substring(0, path.length() - 4) + ".xbin");
			}
			if (dis == null) return;

			short count = 0;
			try {
				// The file is a short count followed by that many ints, one per image in image
				// order.
				count = dis.readShort();
				this.frameDensity = new int[count];
				for (int m = 0; m < count; m++) {
					this.frameDensity[m] = dis.readInt();
				}
				dis.close();
			} catch (Exception err) {
				// 出错直接放弃密度数据
				this.frameDensity = null;
				try {
					dis.close();
				} catch (IOException ex) {
				}
				return;
			}
			// 各序列共享同一份密度数据
			for (int m = 0; m < this.sequenceCount; m++) {
				// Sequences created by loadSpFile got a null frameDensity, so this loop hands them
				// the array once it is actually read.
				this.sequences[m].frameDensity = this.frameDensity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens a path into a single internal-storage file name: "SPRITE/fish.abc" becomes
	 * "SPRITE.fish.abc", and backslashes are treated the same way.
	 */
	private static String normalizePath(String fileName) {
		// 内部存储的文件名不能含有路径分隔符，统一替换为"."
		if (fileName.indexOf("/") >= 0) {
			fileName = fileName.replace('/', '.');
		}
		if (fileName.indexOf("\\") >= 0) {
			fileName = fileName.replace('\\', '.');
		}
		return fileName;
	}

	/** 读取精灵文件头及其分块数据文件，解析出位图名称和各序列的帧数据
	 * @param path 精灵文件路径
	 */
	@SuppressWarnings("unused")
	private void loadSpFile(String path) {
		try {
			InputStream inputStream = null;
			if (this.internalStorage) {
				path = FlashSprite.normalizePath(path);
				try {
					inputStream = context.openFileInput(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();

					// 内部存储中缺少该文件时，改从完整资源目录中读取
					AppConfig.screenOffLock = false;
					// path keeps the internal name, from which each part file below is looked up.
					String fallbackPath = path.startsWith("SPRITE.")
							? "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + path.substring(7) : path;
					inputStream = AppUtils.openAssetStream(context, fallbackPath);
				}
			} else {
				inputStream = AppUtils.openAssetStream(context, path);
			}
			DataInputStream dis = new DataInputStream(inputStream);
			// The first byte is the number of part files (0 to 255); read returns -1 at end of
			// stream, which makes the part loop below read nothing.
			int count = dis.read(); // 数据分块文件的数量
			// 文件头中还有更多数据时为新格式
			if (dis.available() > 4) {
				//文件格式版本号
				this.version = dis.readShort();
				//标识位
				byte cellimageFlag = dis.readByte();
				// Header flag byte: bit 6 is zoomImage, bits 4-5 are imageFormat, bit 2 is
				// compressed. For example 0x44 sets zoomImage and compressed with imageFormat 0.
				this.zoomImage = (cellimageFlag >> 6 & 0x1) == 1;
				this.imageFormat = (byte) (cellimageFlag >> 4 & 0x3);
				this.compressed = (cellimageFlag >> 2 & 0x1) == 1;
				//位图密度组合
				this.densityMask = dis.readByte();
				// Four header bytes are read and discarded.
				dis.readInt();
			}
			dis.close();
			inputStream.close();

			// 把所有分块文件的数据拼接起来
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			byte[] b = new byte[512]; // 每次读取512字节
			int readBytes = 0;
			for (int j = 0; j < count; j++) {
				if (this.internalStorage) {
					String partPath = FlashSprite.normalizePath(path);
					// Part files replace the last four characters with "_j.bin", so "dir/fish.abc"
					// with a count of 2 is assembled from "dir/fish_0.bin" and "dir/fish_1.bin" in
					// that order.
					partPath = partPath.substring(0, partPath.length() - 4) + "_" + j + ".bin";
					try {
						inputStream = context.openFileInput(partPath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						// 内部存储中缺少该文件时，改从完整资源目录中读取
						AppConfig.screenOffLock = false;
						if (partPath.startsWith("SPRITE.")) {
							partPath = "/DockLock_Full/Scene" + String.valueOf(AppConfig.dockTop) + "SPRITE/" + partPath.substring(7);
						}
						inputStream = AppUtils.openAssetStream(context, partPath);
					}
				} else {
					inputStream = AppUtils.openAssetStream(context, path.substring(0, path.length() - 4) + "_" + j + ".bin");
				}

				dis = new DataInputStream(inputStream);
				while ((readBytes = dis.read(b)) > 0) {
					dos.write(b, 0, readBytes);
				}
				inputStream.close();
				dis.close();
			}
			// All parts are joined in memory, so the parse below sees one continuous stream
			// regardless of where the parts were split.
			byte[] data = bos.toByteArray();
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			dis = new DataInputStream(bis);
			dos.close();
			bos.close();

			// 旧格式的标识位在数据的开头
			byte flags = dis.readByte();
			// A positive leading flag byte overrides the header flags only for version 31 or
			// lower; newer files keep the header values.
			if (flags > 0 && this.version <= 31) {
				this.zoomImage = ((flags >> 6) & 0x1) == 1;
				this.imageFormat = (byte) ((flags >> 4) & 0x3);
			}
			this.compressed = dis.readBoolean();

			// 读取位图名称
			int len = dis.readShort();
			// With zero names imageNames keeps its old value, which is null on a fresh instance,
			// and loadImages then leaves images null.
			if (len > 0) {
				this.imageNames = new String[len];
				for (int g = 0; g < len; g++) {
					this.imageNames[g] = dis.readUTF();
				}
			}

			// 跳过不使用的二级数据
			len = dis.readShort();
			// Each skipped block is a short count followed by that many shorts.
			for (int g = 0; g < len; g++) {
				short elen = dis.readShort();
				for (int h = 0; h < elen; h++) {
					dis.readShort();
				}
			}

			// 获取序列的数量
			this.sequenceCount = dis.readInt();
			// The name map is filled from the file, so the stored numbers can differ from read
			// order; a duplicate name keeps only its last index.
			this.sequences = new SpriteSequence[this.sequenceCount];
			sequenceIndexByName = new HashMap<String, Integer>();
			// 读取各序列的名称和编号
			for (int i = 0; i < this.sequenceCount; i++) {
				String sequenceName = dis.readUTF();
				int sequenceIndex = dis.readInt();
				sequenceIndexByName.put(sequenceName, sequenceIndex);
			}
			// 索引总数在各序列之间累计
			int allindices = 0;
			// allindices is declared outside the sequence loop and is not reset, so later
			// sequences' offsets continue from the earlier totals. Example: frames of 3 and 5
			// vertices give offsets {0,3,8}; a next sequence with one 4-vertex frame gets {8,12}
			// and merged arrays of length 12.
			for (int i = 0; i < this.sequenceCount; i++) {
				// 该序列的总帧数
				int frameCount = dis.readInt();
				if (frameCount < 0) {
					System.out.println("Flash bin文件无法解释：filePath");
				}
				// One extra slot stores the end offset, so frame j spans indexOffsets[j] to
				// indexOffsets[j+1]; a negative frame count still reaches this allocation and
				// throws, ending the load with fileError.
				int[] indicesPoses = new int[frameCount + 1];
				this.sequences[i] = new SpriteSequence();
				this.sequences[i].setFrameCount(frameCount);
				double[][][] vertexItems = new double[frameCount][][];
				float[][][] extra = new float[frameCount][][];
				float[][] frameBounds = new float[frameCount][4];
				int[] extraCounts = new int[frameCount];
				int indexCount;
				int itemCount;
				short[][] indices = new short[frameCount][];
				float[][] alphas = new float[frameCount][];
				float[][] packedVertices = new float[frameCount][];

				int packedOffset;
				// The origin read here is subtracted from every frame position, vertex position
				// and extra shape below, so all coordinates become relative to the origin.
				double x0 = dis.readFloat(); // 坐标原点X
				double y0 = dis.readFloat(); // 坐标原点Y
				for (int j = 0; j < frameCount; j++) {
					// 该帧的顶点个数
					indexCount = dis.readInt();
					// 保存索引位置
					indicesPoses[j] = allindices;
					allindices += indexCount;
					// 每个顶点的数据项个数
					itemCount = dis.readInt();
					// Each vertex needs at least 8 items (0 to 7 are read below); fewer makes the
					// packing step throw and the load fail.
					vertexItems[j] = new double[indexCount][itemCount];
					// 帧的矩形范围
					frameBounds[j][0] = (float) (dis.readFloat() - x0);
					frameBounds[j][1] = (float) (dis.readFloat() - y0);
					// Width and height are stored as read, without the origin shift, because
					// computeBounds adds them to the shifted left and top.
					frameBounds[j][2] = dis.readFloat();
					frameBounds[j][3] = dis.readFloat();

					// 读取顶点数据
					for (int k = 0; k < indexCount; k++) {
						for (int m = 0; m < itemCount; m++) {
							vertexItems[j][k][m] = dis.readFloat();
						}
					}

					indices[j] = new short[indexCount];
					alphas[j] = new float[indexCount];
					packedVertices[j] = new float[indexCount * 6];
					// 每个顶点整理为6个数值
					packedOffset = 0;
					for (int k = 0; k < indexCount; k++) {
						double[] vertexData = vertexItems[j][k];
						// Item 0 becomes the index and item 7 the alpha; the other six are packed
						// per vertex as [item1, item3, item5 - x0, item2, item4, item6 - y0], so
						// slots 2 and 5 hold the only origin-shifted values.
						indices[j][k] = (short) vertexData[0];
						packedVertices[j][packedOffset + 0] = (float) vertexData[1];
						packedVertices[j][packedOffset + 3] = (float) vertexData[2];
						packedVertices[j][packedOffset + 1] = (float) vertexData[3];
						packedVertices[j][packedOffset + 4] = (float) vertexData[4];
						// 重设X和Y坐标的偏移
						packedVertices[j][packedOffset + 2] = (float) (vertexData[5] - x0);
						packedVertices[j][packedOffset + 5] = (float) (vertexData[6] - y0);
						// 如果启用了全局缩放，则应用该缩放
						if (FlashSprite.useGlobalScale) {
							packedVertices[j][packedOffset + 2] *= FlashSprite.globalScaleX;
							packedVertices[j][packedOffset + 5] *= FlashSprite.globalScaleY;
						}
						packedOffset += 6;

						// Alphas are kept per vertex here and merged below only if any of them
						// differs from 1.
						alphas[j][k] = (float) vertexData[7];
					}
					this.sequences[i].setFrameBounds(j, frameBounds[j]);
				}

				// frameDensity is usually still null here; loadDensityFlags updates every sequence
				// later.
				this.sequences[i].frameDensity = this.frameDensity;

				indicesPoses[frameCount] = allindices;
				// 合并各帧的索引
				short[] mergedIndices = new short[allindices];
				for (int j = 0; j < frameCount; j++) {
					System.arraycopy(indices[j], 0, mergedIndices, indicesPoses[j], indices[j].length);
				}
				this.sequences[i].indices = mergedIndices;
				this.sequences[i].indexOffsets = indicesPoses;

				// 所有透明度都为1时不保存透明度数据
				boolean allOpaque = true;
				// A null alphas array tells SpriteSequence that every vertex of this sequence is
				// fully opaque, which saves one float per vertex.
				for (int j = 0; j < frameCount && allOpaque; j++) {
					for (float ap : alphas[j]) {
						if (ap != 1f) {
							allOpaque = false;
							break;
						}
					}
				}
				float[] mergedAlphas;
				if (!allOpaque) {
					mergedAlphas = new float[allindices];
					for (int j = 0; j < frameCount; j++) {
						System.arraycopy(alphas[j], 0, mergedAlphas, indicesPoses[j], alphas[j].length);
					}
				} else {
					mergedAlphas = null;
				}
				this.sequences[i].alphas = mergedAlphas;

				// 合并各帧的顶点数据
				float[] mergedVertices = new float[allindices * 6];
				// Vertices use six floats each, so frame j's block starts at its index offset
				// times 6.
				for (int j = 0; j < frameCount; j++) {
					System.arraycopy(packedVertices[j], 0, mergedVertices, (indicesPoses[j]) * 6, packedVertices[j].length);
				}
				this.sequences[i].vertices = mergedVertices;

				for (int j = 0; j < frameCount; j++) {
					// 附加图形的个数及每个的数据项个数
					int extraCount = dis.readInt();
					int extraItems = dis.readInt();
					extraCounts[j] = extraCount;
					// A frame with no extra shapes passes null to setExtraShapes; only the first
					// four items of each shape are read, so extraItems must be at least 4.
					if (extraCount > 0) {
						extra[j] = new float[extraCount][extraItems];
					}
					for (int k = 0; k < extraCount; k++) {
						extra[j][k][0] = (float) (dis.readFloat() - x0);
						extra[j][k][1] = (float) (dis.readFloat() - y0);
						extra[j][k][2] = dis.readFloat();
						extra[j][k][3] = dis.readFloat();
					}
					this.sequences[i].setExtraShapes(j, extra[j]);
				}
			}
			dis.close();

		} catch (OutOfMemoryError e) {
			// Partial data is dropped before needsRetryLoad is set, so the retry in loadSprite
			// starts from empty sequences.
			releaseSequences();
			// 内存不足时标记为待重新装载
			this.needsRetryLoad = true;

			loaded = false;
			ErrorReporter.report("FlashSprite loadSpBinF has error: " + path);
			ErrorReporter.reportThrowable(e);
		} catch (FileNotFoundException e) {
			ErrorReporter.report("FlashSprite loadSpBinF has error: " + path);
			ErrorReporter.reportThrowable(e);
			e.printStackTrace();
			this.loaded = false;
			this.fileError = true;
		} catch (IOException e) {
			ErrorReporter.report("FlashSprite loadSpBinF has error: " + path);
			ErrorReporter.reportThrowable(e);
			e.printStackTrace();
			this.loaded = false;
			this.fileError = true;
		} catch (Exception e) {
			ErrorReporter.report("FlashSprite loadSpBinF has error: " + path);
			ErrorReporter.reportThrowable(e);
			e.printStackTrace();
			this.loaded = false;
			this.fileError = true;
		}
	}

	/** 载入全部的位图
	 */
	private void loadImages() {
		// Fills images in the same order as imageNames, so image i matches density flag i and
		// vertex list i; a failed load leaves a null slot.
		if (this.imageNames == null) {
			this.images = null;
		} else {
			this.images = new BitmapSprite[this.imageNames.length];
			for (int i = 0; i < this.imageNames.length; i++) {
				this.images[i] = this.loadFrameImage(this.imageNames[i], i);
			}
			// 标记位图需要绑定到渲染引擎
			this.texturesPending = true;
		}
	}

	/** 释放各动画序列及位图，但不释放文件名和路径 */
	private void releaseSequences() {
		try {
			// Clears only loaded data; fileName and fileRoot stay, since loadSprite reloads from
			// them.
			for (int i = this.sequenceCount - 1; i >= 0; --i) {
				if (this.sequences != null && this.sequences[i] != null) {
					this.sequences[i].release();
					this.sequences[i] = null;
				}
			}
			this.frameDensity = null;
			this.sequences = null;
			this.bounds = null;
			this.extraVertices = null;
			this.releaseImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 释放当前已经装载的所有位图 */
	private void releaseImages() {
		if (this.images != null) {
			// Each slot gives back the reference taken when it was loaded or retained; null slots
			// from failed loads are skipped.
			for (int i = 0; this.images != null && i < this.images.length; i++) {
				if (this.images[i] != null) {
					this.images[i].release();
				}
			}
			this.images = null;
		}
	}

	/**
	 * Transforms the four corners of the current frame's rectangle with the same scale, flip and
	 * rotation the draw matrix uses, stores the axis-aligned box in bounds as left, top, right,
	 * bottom and clears boundsDirty. Bounds are recomputed only while boundsDirty is set;
	 * otherwise the cached array is returned, and an exception leaves the old values.
	 */
	private float[] computeBounds() {
		// 只有在外框需要更新的时候才计算
		if (this.boundsDirty) {
			try {
				// 获取当前帧的矩形范围
				int frame = this.sequences[this.currentSequence].currentFrame;
				float[] b = this.sequences[this.currentSequence].frameBounds[frame];
				float left = b[0];
				float top = b[1];
				float right = left + b[2];
				float bottom = top + b[3];
				double sine, cosine;
				// Exact values for the right angles avoid the small floating errors of sin and
				// cos, so a 90-degree box keeps whole-number edges.
				if (this.rotation == 0f) {
					sine = 0;
					cosine = 1;
				} else if (this.rotation == 90f) {
					sine = 1;
					cosine = 0;
				} else if (this.rotation == 180f) {
					sine = 0;
					cosine = -1;
				} else if (this.rotation == 270f) {
					sine = -1;
					cosine = 0;
				} else {
					sine = Math.sin(this.rotation * Math.PI / 180d);
					cosine = Math.cos(this.rotation * Math.PI / 180d);
				}
				float fx, fy;
				if (this.flipHorizontal) fx = -this.scaleX;
				else fx = this.scaleX;
				if (this.flipVertical) fy = -this.scaleY;
				else fy = this.scaleY;
				// Each corner is x' = fx*x*cos - fy*y*sin and y' = fx*x*sin + fy*y*cos, matching
				// setScale followed by postRotate in drawAt.
				float lc = fx * (float) (left * cosine);
				float ls = fx * (float) (left * sine);
				float rc = fx * (float) (right * cosine);
				float rs = (float) (right * sine) * fx;
				float tc = fy * (float) (top * cosine);
				float ts = (float) (top * sine) * fy;
				float bc = fy * (float) (cosine * bottom);
				float bs = fy * (float) (sine * bottom);
				// 四个角点经缩放和旋转后的坐标
				float x0 = lc - ts;
				float y0 = ls + tc;
				float x1 = lc - bs;
				float y1 = ls + bc;
				float x2 = rc - bs;
				float y2 = bc + rs;
				float x3 = rc - ts;
				float y3 = rs + tc;
				// 求最大最小值：x0/y0保存最大值，最后一个点保存最小值
				if (!(x0 > x1)) {
					// Running max goes into x0 and running min into the newest variable. Example
					// at 90 degrees, scale 1, frame (0,0,10,20): corners x {0,-20,-20,0}, y
					// {0,0,10,10}, giving bounds {-20, 0, 0, 10}.
					if (x0 < x1) {
						float tmp = x1;
						x1 = x0;
						x0 = tmp;
					} else {
						x1 = x0;
					}
				}
				if (!(y0 > y1)) {
					if (y0 < y1) {
						float tmp = y0;
						y0 = y1;
						y1 = tmp;
					} else {
						y1 = y0;
					}
				}
				if (!(x1 > x2)) {
					if (x0 < x2) {
						x0 = x2;
						x2 = x1;
					} else {
						x2 = x1;
					}
				}
				if (!(y1 > y2)) {
					if (y0 < y2) {
						y0 = y2;
						y2 = y1;
					} else {
						y2 = y1;
					}
				}
				if (!(x2 > x3)) {
					if (x0 < x3) {
						x0 = x3;
						x3 = x2;
					} else {
						x3 = x2;
					}
				}
				if (!(y2 > y3)) {
					if (y0 < y3) {
						y0 = y3;
						y3 = y2;
					} else {
						y3 = y2;
					}
				}
				// 更新外框范围
				this.bounds[0] = x3;
				this.bounds[1] = y3;
				this.bounds[2] = x0;
				this.bounds[3] = y0;
				// The flag is cleared only after all four values are stored, so an exception part
				// way leaves it set for the next call.
				this.boundsDirty = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.bounds;
	}

	/** 获取当前精灵文件名
	 * @return 精灵文件名
	 */
	public final String getFileName() {
		return this.fileName;
	}

	/** 设置当前帧动画的渲染角度
	 * @param rotation 角度
	 */
	public final void setRotation(float rotation) {
		// Brings angles into range before comparing: 370 becomes 10 and -30 becomes 330, so equal
		// angles written differently do not dirty the matrix.
		if (rotation >= 360f) rotation = rotation % 360f;
		if (rotation < 0f) rotation += 360f;
		// 只有在角度发生了变化后才执行
		if (rotation != this.rotation) {
			this.rotation = rotation;
			// 矩阵需要重置，外框也要重新计算，缓存还需要刷新
			this.matrixDirty = true;
			this.boundsDirty = true;
			this.cacheDirty = true;
		}
	}

	/** 设置当前帧动画的额外偏移
	 * @param x x偏移量
	 * @param y y偏移量
	 */
	public final void setOffset(float x, float y) {
		// The offset is passed to the sequence's draw call rather than built into the matrix or
		// bounds, so no dirty flag is needed.
		if (x != this.offsetX || y != this.offsetY) {
			this.offsetX = x;
			this.offsetY = y;
		}
	}

	/**
	 * Synchronizes on this instance while copyFrom, itself synchronized, reads from src.
	 */
	public final synchronized void copyStateFrom(FlashSprite src) {
		copyFrom(src);
	}

	/** 将所有位图上传到渲染引擎
	 * @param gl OpenGL句柄
	 */
	public final void uploadTextures(GL10 gl) {
		// Every slot is uploaded, so a null slot left by a failed image load would throw here.
		if (gl == null) return;
		if (this.images != null) {
			for (int i = 0; i < this.images.length; i++) {
				this.images[i].upload(gl);
			}
		}
	}

	/** 使用当前设置的偏移位置进行绘制
	 * @param gl OpenGL句柄
	 * @param config 绘制配置
	 */
	public final void draw(GL10 gl, GLSurfaceConfig config) {
		// Uses the stored offset; drawAt allows a one-off offset without changing it.
		drawAt(gl, config, this.offsetX, this.offsetY);
	}

	/** 在指定偏移处绘制当前帧
	 * @param gl OpenGL句柄
	 * @param config 绘制配置
	 * @param offsetX 额外偏移x
	 * @param offsetY 额外偏移y
	 */
	public final void drawAt(GL10 gl, GLSurfaceConfig config, float offsetX, float offsetY) {
		// Unloaded or hidden sprites draw nothing and leave the dirty matrix for a later call.
		if (!this.loaded) return;
		if (!this.visible) return;

		// 根据当前缩放、翻转和旋转参数生成变换矩阵
		if (this.matrixDirty) {
			// Scale (negative for a flip) is applied before the rotation, the same order
			// computeBounds uses, so the drawn frame and the bounds agree.
			this.transform.reset();
			this.transform.setScale(this.flipHorizontal ? -this.scaleX : this.scaleX, this.flipVertical ? -this.scaleY : this.scaleY);
			this.transform.postRotate(this.rotation);
			this.matrixDirty = false;
		}

		// The frame is drawn before pending textures are bound, so binding happens on the GL
		// thread during the first draw after a load.
		try {
			// 绘制当前动画的一帧
			this.sequences[this.currentSequence].draw(gl, config, this.images, this.transform, this.alpha, offsetX, offsetY);
			// 如果位图装载完成则将其绑定到渲染引擎
			if (this.texturesPending && this.images != null) {
				// Bitmaps already bound or being bound are skipped, so shared registry bitmaps are
				// not bound twice; the flipped flag from the shape data decides the bind
				// orientation.
				for (BitmapSprite aBitmap : this.images) {
					if (!aBitmap.isBound()) {
						if (!aBitmap.isBinding()) {
							aBitmap.bind(gl, !this.flipped);
						}
					}
				}
				// Cleared even if some bitmaps were skipped, so binding is attempted once per
				// load.
				this.texturesPending = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置左右、上下翻转
	 * @param fX 是否左右翻转
	 * @param fY 是否上下翻转
	 */
	public final void setFlip(boolean fX, boolean fY) {
		// Changing either flag changes the sign of a scale, so matrix, bounds and cache must all
		// be rebuilt.
		if (fX != this.flipHorizontal || fY != this.flipVertical) {
			this.flipHorizontal = fX;
			this.flipVertical = fY;
			// 矩阵需要重置，外框也要重新计算，缓存还需要刷新
			this.matrixDirty = true;
			this.boundsDirty = true;
			this.cacheDirty = true;
		}
	}

	/** 播放第sn个序列的动画，从第一帧开始
	 * @param sn 序列编号
	 * @return boolean true：成功切换，false：编号无效，保持之前序列不动
	 */
	public final boolean playSequence(int sn) {
		// Rejected requests leave currentSequence and its frame unchanged.
		if (!this.loaded) return false;
		if (sn < 0 || sn >= this.sequenceCount) return false;
		if (this.sequences == null) return false;

		// Restarting at frame 0 means replaying the current sequence rewinds it too.
		this.currentSequence = sn;
		this.sequences[sn].setFrame(0);
		// 切换时重置计时，以免立即跳帧
		if (this.useTimer) {
			// Restarting the timer or the countdown gives the first frame its full interval before
			// advanceFrame moves on.
			this.lastFrameTime = System.currentTimeMillis();
		} else {
			this.frameCountdown = this.frameDelay;
		}
		this.matrixDirty = true;
		this.boundsDirty = true;
		this.cacheDirty = true;
		return true;
	}

	/** 播放指定名称的序列动画，从第一帧开始
	 * @param sn 序列名称
	 * @return boolean true：成功切换，false：名称无效，保持之前序列不动
	 */
	public final boolean playSequenceByName(String sn) {
		if (!this.loaded) return false;
		if (this.sequenceIndexByName == null || !this.sequenceIndexByName.containsKey(sn)) return false;
		// The map value is the stored sequence number, which playSequence then range-checks.
		int idx = this.sequenceIndexByName.get(sn).intValue();
		return this.playSequence(idx);
	}

	// 释放精灵的全部数据
	public final void destroy() {
		try {
			// Cleared first, so drawAt, advanceFrame and setFrame return early from now on even if
			// the release below throws part way.
			this.loaded = false;

			// Sequences are released before the images they draw from.
			for (int i = this.sequenceCount - 1; i >= 0; --i) {
				if (this.sequences != null && this.sequences[i] != null) {
					this.sequences[i].release();
					this.sequences[i] = null;
				}
			}

			this.frameVertices = null;
			this.frameTypes = null;
			this.frameIndices = null;
			this.frameDensity = null;

			this.sequences = null;
			this.bounds = null;
			this.extraVertices = null;

			// Each image's reference is released; shared images stay alive in other instances that
			// retained them.
			this.releaseImages();
			this.images = null;

			transform = null;
			this.sequenceIndexByName = null;
			this.imageNames = null;

			this.context = null;
			this.fileRoot = null;
		} catch (Exception e) {
			ErrorReporter.report("FlashSprite onDestroy () has error: ");
			ErrorReporter.reportThrowable(e);
			e.printStackTrace();
		}
	}

	/** 设置透明度，取值限制在0到1之间
	 * @param value 透明度值
	 */
	public final void setAlpha(float value) {
		// Clamps to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
		if (value >= 1f) this.alpha = 1f;
		else if (value <= 0f) this.alpha = 0f;
		else this.alpha = value;
	}

	/** 把src里的所有属性拷贝过来
	 * @param src 源对象
	 */
	public final synchronized void copyFrom(FlashSprite src) {
		// 位图共享引用
		if (src.images != null) {
			// Bitmaps are shared, not copied; each retain matches the release in releaseImages or
			// destroy, so either instance can be destroyed without freeing the other's images.
			this.images = new BitmapSprite[src.images.length];
			for (int i = 0; i < this.images.length; i++) {
				this.images[i] = src.images[i];
				this.images[i].retain();
			}
		} else {
			this.images = src.images;
		}

		this.context = src.context;
		this.fileRoot = src.fileRoot;
		this.internalStorage = src.internalStorage;
		// imageNames, frameDensity and sequenceIndexByName are the same objects as in src.
		this.imageNames = src.imageNames;
		this.fileName = src.fileName;
		this.frameDensity = src.frameDensity;
		this.sequenceIndexByName = src.sequenceIndexByName;

		this.compressed = src.compressed;
		this.zoomImage = src.zoomImage;
		this.imageFormat = src.imageFormat;
		this.secondaryIndex = src.secondaryIndex;
		this.startFrame = src.startFrame;
		this.sequenceCount = src.sequenceCount;
		// Each sequence gets its own SpriteSequence filled by copyFrom, so frame positions can
		// differ from src.
		this.sequences = new SpriteSequence[this.sequenceCount];
		for (int i = this.sequenceCount - 1; i >= 0; --i) {
			this.sequences[i] = new SpriteSequence();
			this.sequences[i].copyFrom(src.sequences[i]);
		}
		this.currentSequence = src.currentSequence;

		this.bounds = new float[4];
		// Bounds are copied by value so later recomputation in one instance does not change the
		// other.
		System.arraycopy(src.bounds, 0, this.bounds, 0, 4);

		// 复制附加图形数据
		float[][] esv = src.extraVertices;
		if (esv != null) {
			this.extraVertices = new float[esv.length][];
			for (int i = this.extraVertices.length - 1; i >= 0; --i) {
				if (esv[i] != null) {
					// Each extra shape is copied as exactly eight floats.
					this.extraVertices[i] = new float[8];
					System.arraycopy(esv[i], 0, this.extraVertices[i], 0, 8);
				}
			}
		}

		this.useTimer = src.useTimer;
		this.frameInterval = src.frameInterval;
		this.lastFrameTime = src.lastFrameTime;
		this.frameDelay = src.frameDelay;
		this.frameCountdown = src.frameCountdown;

		// A fresh Matrix is built from src's values rather than shared, since each instance resets
		// its own.
		if (src.transform != null) this.transform = new Matrix(src.transform);
		else this.transform = new Matrix();
		this.matrixDirty = src.matrixDirty;
		this.cacheDirty = src.cacheDirty;
		this.boundsDirty = src.boundsDirty;
		this.flipHorizontal = src.flipHorizontal;
		this.flipVertical = src.flipVertical;
		this.rotation = src.rotation;
		this.alpha = src.alpha;
		// Scale goes through updateScale, which ignores the sign and raises the dirty flags when
		// it differs from this instance's current scale.
		this.updateScale(src.scaleX, src.scaleY);
		this.offsetX = src.offsetX;
		this.offsetY = src.offsetY;
		this.visible = true;
		// The copy is forced visible and loaded whatever src's state was; playSequence then
		// rewinds the copied current sequence to frame 0 and restarts the timing.
		this.loaded = true;

		// 从当前序列的第一帧开始播放
		this.playSequence(this.currentSequence);
	}

	/** 对每张位图调用SpriteTextureResolver
	 * @param gl OpenGL句柄
	 */
	public final void reloadTextures(GL10 gl) {
		// Runs SpriteTextureResolver on each image in order; images must be non-null here.
		for (int i = 0; i < this.images.length; i++) {
			SpriteTextureResolver.resolve(gl, images[i]);
		}
	}

	/** 按序列编号对应的名称播放动画
	 * @param sn 序列号
	 * @return boolean true：成功切换，false：编号无效，保持之前序列不动
	 */
	public final boolean playSequenceByNumber(int sn) {
		// Sequence numbers are looked up as names, so 2 looks for a sequence named "2".
		return this.playSequenceByName(sn + "");
	}

	/** 推进当前序列，按时间间隔或调用次数决定何时真正切换到下一帧
	 */
	public final void advanceFrame() {
		try {
			if (!this.loaded) return;
			if (this.useTimer) {
				// 时间间隔达到后切换帧
				long now = System.currentTimeMillis();
				// Elapsed time is measured from the last switch; after a long gap only one frame
				// advances per call.
				if (now - this.lastFrameTime >= this.frameInterval) {
					this.sequences[this.currentSequence].nextFrame();
					this.lastFrameTime = now;
				}
			} else {
				// 调用次数达到后切换帧
				this.frameCountdown--;
				// With frameDelay 3 the countdown goes 3, 2, 1, 0, so the frame switches on every
				// third call; a frameDelay of 1 or less switches on every call.
				if (this.frameCountdown <= 0) {
					this.sequences[this.currentSequence].nextFrame();
					this.frameCountdown = this.frameDelay;
				}
			}
			// 外框需要重新计算，缓存也需要更新
			this.boundsDirty = true;
			this.cacheDirty = true;
		} catch (Exception e) {
		}
	}

	/** 设置当前序列播放到指定帧
	 */
	public final void setFrame(int frame) {
		if (!this.loaded) return;
		// Frame range checks are left to SpriteSequence.setFrame; the timing restarts so the
		// chosen frame is shown for a full interval.
		this.sequences[this.currentSequence].setFrame(frame);

		// 重置计时，以免立即跳帧
		if (this.useTimer) {
			this.lastFrameTime = System.currentTimeMillis();
		} else {
			this.frameCountdown = this.frameDelay;
		}
		this.matrixDirty = true;
		this.boundsDirty = true;
		this.cacheDirty = true;
	}

	/** 获取当前精灵加载的位图资源
	 * @return 位图资源列表
	 */
	public final BitmapSprite[] getImages() {
		return this.images;
	}

	/** 获取序列数量
	 * @return 序列数量
	 */
	public final int getSequenceCount() {
		return this.sequenceCount;
	}

	/** 获取精灵文件所在的根目录
	 * @return 根目录
	 */
	public final String getFileRoot() {
		return this.fileRoot;
	}

	/** 获取当前序列名称转换成的数字
	 * @return 当前序列名称对应的数字，找不到时返回-1
	 */
	public final int getCurrentSequenceIndex() {
		// Reverse lookup: the first map entry in HashMap order whose value equals currentSequence
		// has its name passed to WeatherCodes.parseInt; -1 when no entry matches or parsing
		// throws.
		if (this.sequenceIndexByName == null) return -1;
		try {
			Iterator<Map.Entry<String, Integer>> it = this.sequenceIndexByName.entrySet().iterator();
			Map.Entry<String, Integer> entry;
			while (it.hasNext()) {
				entry = it.next();
				if (entry.getValue().intValue() == this.currentSequence) {
					return WeatherCodes.parseInt(entry.getKey());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** 获取当前动画序列名称
	 * @return 当前动画序列名称
	 */
	public final String getCurrentSequenceName() {
		// Same reverse lookup as getCurrentSequenceIndex, returning the name itself or null when
		// none matches.
		if (this.sequenceIndexByName == null) return null;
		try {
			Iterator<Map.Entry<String, Integer>> it = this.sequenceIndexByName.entrySet().iterator();
			Map.Entry<String, Integer> entry;
			while (it.hasNext()) {
				entry = it.next();
				if (entry.getValue().intValue() == this.currentSequence) {
					return entry.getKey();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 获取当前序列的编号
	 * @return int 当前播放的序列号
	 */
	public final int getCurrentSequence() {
		return this.currentSequence;
	}

	/** 获取当前序列的帧总数
	 * @return int 当前序列的帧总数
	 */
	public final int getFrameCount() {
		// Not guarded by loaded, so calling it after destroy or a failed load throws.
		return this.sequences[this.currentSequence].getFrameCount();
	}

	/** 获取当前播放帧的编号，未装载时返回0
	 * @return int 当前帧的编号
	 */
	public final int getCurrentFrame() {
		// Guarded by loaded, unlike getFrameCount.
		return this.loaded ? this.sequences[this.currentSequence].getCurrentFrame() : 0;
	}

	/** 获取压缩标志
	 */
	public final boolean isCompressed() {
		return this.compressed;
	}

	/** 获取新格式位图标志
	 */
	public final boolean isZoomImage() {
		return this.zoomImage;
	}

	/** 获取精灵是否已经播放到最后一帧
	 * @return boolean true:是 false:否
	 */
	public final boolean isLastFrame() {
		// Example: a 5-frame sequence is on its last frame when getCurrentFrame returns 4.
		return this.loaded && this.getCurrentFrame() == this.getFrameCount() - 1;
	}

	/** 获取当前帧动画宽度
	 * @return float 宽度
	 */
	public final float getWidth() {
		// Width comes from the unrounded bounds: left -20.5 and right 0.25 give 20.75.
		float[] b = this.computeBounds();
		return FlashSprite.roundTo4Places((double) b[2] - b[0]);
	}

	/** 获取当前帧动画的高度
	 * @return float 高度
	 */
	public final float getHeight() {
		float[] b = this.computeBounds();
		// Height rounds both edges up before subtracting: top 0.5 and bottom 10.2 give 11 - 1 =
		// 10.
		return FlashSprite.roundTo4Places(Math.ceil(b[3]) - Math.ceil(b[1]));
	}

	/** 获取x坐标偏移值
	 * @return x坐标偏移值
	 */
	public final float getOffsetX() {
		return this.offsetX;
	}

	/** 获取y坐标偏移值
	 * @return y坐标偏移值
	 */
	public final float getOffsetY() {
		return this.offsetY;
	}

	/** 获取当前是否装载成功
	 * @return boolean 当前装载是否成功
	 */
	public final boolean isLoaded() {
		// False after destroy or after any failed read, decode or density check during loading.
		return this.loaded;
	}
}
