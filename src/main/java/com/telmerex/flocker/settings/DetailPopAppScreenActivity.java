/*
 * Shows one app's details, chosen by the appId extra: its title, summary, icon, and a strip of
 * thumbnails, plus a toggle whose image shows whether the app is installed. Tapping the toggle
 * launches an installed app or otherwise starts its download. Package add and remove broadcasts,
 * and every resume, start a DetailLoadRunnable on a new thread, which has the Handler field for
 * results. The BitmapImageLoader is paused in onStop, resumed in onResume, and told it is
 * scrolling only while the list flings.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.auth.OAuthManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.ImageLoader;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppItem;
import com.telmerex.flocker.settings.adapter.ThumbnailListAdapter;
import com.telmerex.flocker.settings.widget.NewHorizontalListView;
import com.telmerex.flocker.settings.widget.OnItemsChangedListener;
import com.telmerex.flocker.settings.widget.OnViewChangingListener;

/*
 * 弹出应用详情界面
 */
public class DetailPopAppScreenActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, OnViewChangingListener,
		OnItemsChangedListener {

	private TextView nameView;
	private TextView summaryView;
	private NewHorizontalListView horizontalList;
	private ImageLoader imageLoader;
	private ImageView iconView;
	ImageView toggleView;
	AppItem appInfo;

	private int appId = 0;
	/**
	 * Written only by onViewChanging, with the index of the child being switched to.
	 */
	private int viewPosition;

	Handler handler = new DetailImageHandler(this);

	// An app installed or removed while the screen is open is checked again.
	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(new DetailLoadRunnable(DetailPopAppScreenActivity.this)).start();
		}
	};

	@Override
	public final void onViewChanging(View view, int whichChild) {
		try {
			viewPosition = whichChild;
		} catch (Exception ex) {
			Log.w("FLocker.App",
					"Exception in onViewChanging: " + ex.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// An installed app is started. Otherwise the download is recorded and started, and any
		// failure shows a toast.
		if (appInfo.isInstalled()) {
			AppUtils.launchApp(this, appInfo.getPackageName(), false);
		} else {
			try {
				OAuthManager.getInstance().onDownloadStarted(appInfo);
				AppUtils.startDownload(this, appInfo.getDownloadUrl());
			} catch (Exception e) {
				Toast.makeText(this, "Unable to open the app",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);

		setContentView(R.layout.screen_detail);
		nameView = (TextView) findViewById(R.id.name);
		summaryView = (TextView) findViewById(R.id.summary);
		horizontalList = (NewHorizontalListView) findViewById(R.id.horizontal_list);
		iconView = (ImageView) findViewById(R.id.diy_button);

		imageLoader = new BitmapImageLoader(this, (int) getResources().getDimension(
				R.dimen.bitmaploader_target_width), (int) getResources()
				.getDimension(R.dimen.bitmaploader_target_height));
		imageLoader.setPlaceholder(R.drawable.default_background);
		imageLoader.setBitmapCache(((FLockerApp) getApplication())
				.getBitmapCache());
		toggleView = (ImageView) findViewById(R.id.toggle_enabled);
		toggleView.setOnClickListener(this);

		Intent launchIntent = getIntent();
		if (launchIntent.getExtras() != null) {
			// Bundle.getInt gives 0 when the key is absent, the same as the field's default.
			appId = launchIntent.getExtras().getInt("appId");
		}

		appInfo = AppDao.getAppById(this, appId);
		// An unknown id closes the screen before any app data is used.
		if (appInfo == null) {
			finish();
			return;
		}
		nameView.setText(appInfo.getTitle());
		summaryView.setText(appInfo.getSummary());
		String iconUrl = appInfo.getIconUrl();

		if (!TextUtils.isEmpty(iconUrl)) {
			// The cache file is the image directory plus the text after the last '/' in the URL; a
			// URL ending in /img/icon.png caches as icon.png.
			String cacheFile = Config.popAppImageDir
					+ iconUrl.substring(iconUrl.lastIndexOf('/') + 1,
							iconUrl.length());
			imageLoader.loadImage(iconUrl, iconView, cacheFile);
		}
		String extraIcons = appInfo.getExtraIcons();
		if (!TextUtils.isEmpty(extraIcons)) {
			String[] extraIconUrls = extraIcons.split(",");
			// Slot 0 holds the package name and the URLs shift up by one, so "a,b" gives [package,
			// a, b].
			String[] thumbnailItems = new String[extraIconUrls.length + 1];
			for (int m = 1, k = thumbnailItems.length; m < k; m++) {
				thumbnailItems[m] = extraIconUrls[m - 1];
			}
			thumbnailItems[0] = appInfo.getPackageName();

			horizontalList.setAdapter(new ThumbnailListAdapter(this, thumbnailItems));
		}

		// The toggle image reflects the installed state at creation only.
		toggleView
				.setImageResource(appInfo.isInstalled() ? R.drawable.app_enabled
						: R.drawable.app_disabled);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(packageReceiver);
			super.onDestroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A load thread is started on every resume. The appInfo check covers the case where
		// onCreate found no app; an app with no extra icons has no strip adapter.
		if (appInfo != null && handler != null) {
			new Thread(new DetailLoadRunnable(this)).start();
			if (horizontalList.getAdapter() != null) {
				((BaseAdapter) horizontalList.getAdapter()).notifyDataSetChanged();
			}
		}
		imageLoader.setPaused(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The loader is told it is scrolling only during a fling; a touch scroll or idle clears
		// the flag.
		imageLoader.setScrolling(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);

	}

	@Override
	protected void onStop() {
		super.onStop();
		imageLoader.setPaused(true);
	}
}
