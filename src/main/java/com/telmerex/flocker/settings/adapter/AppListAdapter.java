/*
 * Lists AppItem entries as rows showing name, description, version and an icon fetched from a URL,
 * each with an action button. Rows are recycled through an AppItemHolder in the view tag. Each
 * action button is tagged with its row position, and the adapter handles every button's clicks:
 * installed apps are launched, and the others get a download started and reported to OAuthManager.
 * Icons come through one BitmapImageLoader sized to the icon dimension and sharing the
 * application's bitmap cache.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.auth.OAuthManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.ImageLoader;
import com.telmerex.flocker.common.data.AppItem;

import java.util.List;

public final class AppListAdapter extends BaseAdapter implements View.OnClickListener {
	private ImageLoader imageLoader;
	private int itemHeight, itemWidth;
	private List<AppItem> items;

	private LayoutInflater inflater;
	private Context context;

	public AppListAdapter(Context context, List<AppItem> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Icons are square: both sides use the icon_size dimension, converted to pixels and
		// truncated.
		itemHeight = (int) context.getResources().getDimension(R.dimen.icon_size);
		itemWidth = itemHeight;
		
		imageLoader = new BitmapImageLoader(context, itemHeight, itemWidth);
		imageLoader.setPlaceholder(R.drawable.default_app_icon);
		// The cast requires the application object to be FLockerApp; the loader uses the same
		// bitmap cache as the other adapters that call getBitmapCache.
		imageLoader.setBitmapCache(((FLockerApp) context.getApplicationContext()).getBitmapCache());
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Out-of-range positions or a null list yield null rather than throwing, which getView and
		// onClick both check for.
		return items == null || position < 0 || position >= items.size() ? null : items.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		AppItemHolder holder;
		if (convertView == null) {
			holder = new AppItemHolder();
			v = inflater.inflate(R.layout.list_item_app, null);
			holder.title = (TextView) v.findViewById(R.id.app_name);
			holder.icon = (ImageView) v.findViewById(R.id.app_icon);
			holder.actionIcon = (ImageView) v.findViewById(R.id.action_icon);
			// This adapter is the single listener for every row's action button; onClick finds the
			// row from the button's tag.
			holder.actionIcon.setOnClickListener(this);
			holder.subtitle = (TextView) v.findViewById(R.id.desc);
			holder.detail = (TextView) v.findViewById(R.id.version);
			v.setTag(holder);
		} else {
			holder = (AppItemHolder) convertView.getTag();
			v = convertView;
		}
		AppItem item = (AppItem) getItem(position);
		if (item != null) {
			holder.title.setText(item.getName());
			holder.subtitle.setText(item.getDescription());
			holder.detail.setText(item.getVersion());
			
			if(item.isInstalled()){
				holder.actionIcon.setImageResource(R.drawable.launch_icon);
			}else{
				holder.actionIcon.setImageResource(R.drawable.exchange_icon);
			}
			
			// Stored as an Integer so onClick can map the button back to its item; it is set on
			// every bind because a recycled button may still hold another row's position.
			holder.actionIcon.setTag(position);
			
			try {
				String url = item.getIconUrl();
				if (!TextUtils.isEmpty(url)) {
					// The local file name is the URL's last path segment: a URL ending in
					// /img/a.png is stored as popAppImageDir + "a.png", and a URL with no slash
					// uses the whole URL, since lastIndexOf returns -1.
					String path = Config.popAppImageDir
							+ url.substring(
									url.lastIndexOf('/') + 1, url.length());
					imageLoader.loadUrl(url, holder.icon,
							path);
				}
			} catch (Exception e) {
				Log.d("FLocker.App", "Failed to get icon", e);
			}
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		// The cast unboxes the Integer position that getView stored on the button.
		AppItem item = (AppItem) getItem((Integer)v.getTag());
		if (item != null) {
			try {
				if (item.isInstalled()) {
					AppUtils.launchApp(context, item.getPackageName(), false);
				} else {
					AppUtils.startDownload(context, item.getDownloadUrl());
					OAuthManager.getInstance().onDownloadStarted(item);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
