/*
 * Holds process-wide mutable state in static fields: lock-screen flags, timestamps, sound
 * settings, shared task pools and screen scaling factors. The audio classes read musicVolume and
 * soundLevel here and create fadeScheduler on demand. initScreenMetrics stores the app context the
 * audio classes use, measures the status bar and display, and derives scale factors against a 480
 * by 800 design, which it passes to FlashSprite.
 */
package com.brilezo.lock.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.location.LocationClient;
import com.gl.flash.FlashSprite;
import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.controller.LockController;
import com.telmerex.flocker.common.LocationHelper;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import java.util.HashMap;

public final class AppConfig {
	public static boolean hideStatusBar;
	public static boolean screenOffLock;
	public static boolean muteOnRing;
	public static LockController lockController;
	public static int statusBarPx = 0;
	public static boolean useScaledLayout = false;
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	public static float scaleMax = 1.0f;
	public static int currentPage;
	public static boolean keyguardVisible;
	public static boolean inLockMode;
	public static int timeoutSeconds;
	public static int lockCount = 0;
	public static boolean keyguardLocked;
	public static boolean soundOnUnlock = true;
	public static boolean autoLock;
	public static long lastActivityTime;
	public static long lastLockTime;
	public static long lastUnlockTime;
	public static long lastScreenOffTime;
	public static int lastCoolDown;
	public static boolean wallpaperEnabled = true;
	public static boolean clockVisible = true;
	public static int swipeThreshold = 90;
	/**
	 * Left and right gain, 0 to 1, passed to MediaPlayer.setVolume and SoundPool.play.
	 */
	public static float musicVolume = 0.8f;
	public static boolean ringerSilent;
	/**
	 * Zero mutes music and effects: the audio classes check it before every start.
	 */
	public static int soundLevel = 100;
	public static String defaultTimeout = "100000";
	public static String maxTimeout = "200000";
	public static Context appContext;
	public static String lastWallpaperPath = null;
	public static String lastThemePath = null;
	public static boolean wallpaperChanged;
	public static int themeIndex;
	public static int styleIndex;
	public static LockscreenActivity lockscreenActivity;
	public static LocationHelper locationHelper;
	public static boolean pendingUpdate = false;
	public static int screenShortSide;
	public static int navAdjustedLongSide;
	public static int designWidth;
	public static int designHeight;
	public static HashMap<Integer, Integer> soundIdMap;
	public static boolean isRunning = false;
	public static int retryCount = 0;
	public static int errorCount = 0;
	public static int clickCount = 0;
	public static int swipeCount = 0;
	public static int dockBottom;
	public static int dockTop;
	public static LocationClient locationClient;
	public static boolean adShown = false;
	public static boolean adLoaded = false;
	public static boolean adReady = false;
	public static TaskPool mainExecutor;
	public static TaskPool ioExecutor;
	public static TaskPool idleExecutor;
	/**
	 * Created by MusicPlayer on its first fade-out.
	 */
	public static TaskPool fadeScheduler;

	@SuppressLint("NewApi")
	public static void initScreenMetrics(final Context context, boolean fullScreen) {
		
		try {
			appContext = context;
			try {
				if (!fullScreen) {
					// Reads the status bar height id by reflection from the platform's internal
					// dimension resources; on failure statusBarPx keeps its previous value.
					final Class<?> statusBarResClass = Class.forName("com.android.internal.R$dimen");
					final Object statusBarResObj = statusBarResClass.newInstance();
					final int statusBarId = Integer.parseInt(statusBarResClass.getField("status_bar_height").get(statusBarResObj).toString());
					statusBarPx = appContext.getResources().getDimensionPixelSize(statusBarId);
				} else {
					statusBarPx = 0;
				}
			} catch (final Exception statusBarEx) {
				statusBarEx.printStackTrace();
			}
			
			final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getWidth();
			windowManager.getDefaultDisplay().getHeight();
			final Display display = windowManager.getDefaultDisplay();
			int width, height;
			// Display.getSize exists from API 13; older releases use the width and height getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				final Point size = new Point();
				display.getSize(size);
				width = size.x;
				height = size.y;
			} else {
				width = display.getWidth();
				height = display.getHeight();
			}
			screenShortSide = Math.min(width, height);
			// The long side less the status bar height unless full screen.
			navAdjustedLongSide = Math.max(width, height) - (fullScreen ? 0 : statusBarPx);
			designWidth = Math.min(width, height);
			designHeight = Math.max(width, height);
			if (designWidth >= 480) {
				if (designWidth <= 480) {
				} else {
				}
			}
			
			// At width 480 there is no horizontal scaling, and layout is flagged as scaled only
			// when the height is not 800. Any other width gives scaleX = width / 480, e.g. 720
			// gives 1.5, and the design size is set to 480 by 800.
			if (designWidth == 480) {
				useScaledLayout = false;
				scaleX = 1.0f;
				if (designHeight != 800.0f) {
					useScaledLayout = true;
				}
				designHeight = 800;
			} else {
				useScaledLayout = true;
				scaleX = designWidth / 480.0f;
				designWidth = 480;
				designHeight = 800;
			}
			// Uses the raw long side, not the status-bar-adjusted one; a 720 by 1280 screen gives
			// 1.6, so scaleMax is 1.6.
			scaleY = Math.max(width, height) / 800.0f;
			scaleMax = Math.max(scaleX, scaleY);
			
			// Both axes get scaleX, so sprites keep their aspect ratio and follow the screen
			// width.
			FlashSprite.setGlobalScale(scaleX, scaleX);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
}
