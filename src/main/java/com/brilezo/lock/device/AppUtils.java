package com.brilezo.lock.device;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Paint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Device-side helpers of the lock engine.
 */
public final class AppUtils {
	private static final String FULL_DIR = "/DockLock_Full/";
	private static final Random random = new Random();

	private AppUtils() {
	}

	/**
	 * Opens a scene file: a path starting with /DockLock_Full/ is read from external storage, any
	 * other path from the assets. Null when it cannot be opened.
	 */
	public static DataInputStream openAssetStream(Context context, String path) {
		try {
			if (path.startsWith(FULL_DIR)) {
				return new DataInputStream(new FileInputStream(new File(Environment.getExternalStorageDirectory(), path)));
			}
			return new DataInputStream(context.getAssets().open(path));
		} catch (Exception e) {
			return null;
		}
	}

	/** A random number from 0 to n - 1; 0 when n is not positive. */
	public static int randomBelow(int n) {
		return n > 0 ? random.nextInt(n) : 0;
	}

	/** The same as randomBelow. */
	public static int randomInt(int n) {
		return randomBelow(n);
	}

	/** The text of the string resource with that id. */
	/** A byte count for people: "512 B", "19.3 KB", "4.2 MB". */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		return size < 1024 * 1024 ? String.format("%.1f KB", size / 1024f) : String.format("%.1f MB", size / (1024f * 1024f));
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getStringRes(Context context, int resId) {
		return getString(context, resId);
	}

	/** The key that names this app's own store files: its package name. */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	/** Cuts text into pieces that each fit in width with that paint, in order. */
	public static String[] splitText(String text, float width, Paint paint) {
		ArrayList<String> pieces = new ArrayList<String>();
		for (int start = 0; start < text.length(); ) {
			int n = Math.max(1, paint.breakText(text, start, text.length(), true, width, null));
			pieces.add(text.substring(start, start + n));
			start += n;
		}
		return pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * Copies the asset folder (with its subfolders) to the path under external storage. False when
	 * a file could not be copied; an asset folder that does not exist copies nothing.
	 */
	public static boolean copyAssetDir(String assetDir, String destPath, Context context) {
		String dir = assetDir.endsWith("/") ? assetDir.substring(0, assetDir.length() - 1) : assetDir;
		try {
			String[] names = context.getAssets().list(dir);
			new File(Environment.getExternalStorageDirectory(), destPath).mkdirs();
			for (String name : names) {
				String[] children = context.getAssets().list(dir + "/" + name);
				boolean copied = children != null && children.length > 0
						? copyAssetDir(dir + "/" + name, destPath + "/" + name, context)
						: copyAssetFile(dir + "/" + name, destPath + "/" + name, context);
				if (!copied) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			ErrorReporter.report(e);
			return false;
		}
	}

	/** Copies one asset to the path under external storage, making its folder. */
	public static boolean copyAssetFile(String asset, String destPath, Context context) {
		File dest = new File(Environment.getExternalStorageDirectory(), destPath);
		dest.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(asset);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[8192];
					for (int count; (count = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			ErrorReporter.report(e);
			return false;
		}
	}

	/** Deletes the folder at the path under external storage with all it holds. */
	public static void deleteDir(String path) {
		delete(new File(Environment.getExternalStorageDirectory(), path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Starts an installed package's launcher activity, in a new task when newTask is set. A
	 * package with no launcher activity gives a null intent, and so a NullPointerException.
	 */
	public static void launchApp(Context context, String packageName, boolean newTask) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		intent.addFlags(newTask ? Intent.FLAG_ACTIVITY_NEW_TASK : 0);
		context.startActivity(intent);
	}

	/** Hands the file at this address (an app's package) to the system's download manager. */
	public static void startDownload(Context context, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
